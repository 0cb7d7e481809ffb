/*
 * Holds one shared constant: the allowed element count for left-function parameter lists.
 */
package com.rallavex.bigmeta.mining.classification.dataclassification.utils;

public class DataClassificationConstant {

    /**
     * 左函数参数的列表中元素的size限制
     */
    public static final Integer LEFT_FUNCTION_PARAMS_SIZE = 2;
}
