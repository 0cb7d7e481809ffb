/*
 * Two operator kinds, SELECT and UNION, with no attached codes.
 */
package com.rallavex.bigmeta.biz.enums;

public enum OperatorTypeEnum {

    SELECT,
    UNION;
}
