/*
 * Three comparison operators, looked up by exact name when stored match conditions are converted.
 */
package com.rallavex.bigmeta.mining.classification.dataclassification.matched;

public enum  MatchedOperator {

    /**
     * 大于
     */
    GREATER,

    /**
     * 等于
     */
    EQUALS,

    /**
     * 小于
     */
    LESS,
    ;
}
