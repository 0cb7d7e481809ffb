package com.rallavex.bigmeta.common.enums;

/**
 * UPPER/UCASE and LOWER/LCASE are synonym pairs for the same case change.
 */
public enum SimpleFunctionEnum {
    UPPER,//大写
    UCASE,//大写
    LOWER,//小写
    LCASE,//小写
    INITCAP,//首字母大写
    TRIM,//去除字符串两侧分隔符
    TO_CHAR,//返回目标数据类型
    TO_NUMBER,//返回目标数据类型
    FORMAT//返回目标数据类型
}
