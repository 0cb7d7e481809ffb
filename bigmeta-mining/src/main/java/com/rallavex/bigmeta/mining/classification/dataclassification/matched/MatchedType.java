/*
 * Two kinds of match threshold, resolved from stored names by exact enum lookup.
 */
package com.rallavex.bigmeta.mining.classification.dataclassification.matched;

/**
 * 匹配类型
 *
 */
public enum MatchedType {

    /**
     * 百分比
     */
    PERCENT,

    /**
     * 数量
     */
    AMOUNT,
    ;
}
