/*
 * Four fixed tags with no codes, lookup or behaviour attached.
 */
package com.rallavex.bigmeta.biz.enums;

public enum GraphTagEnum {
    TABLE,
    COLUMN,
    TEMPORARY,
    OPERATOR
}
