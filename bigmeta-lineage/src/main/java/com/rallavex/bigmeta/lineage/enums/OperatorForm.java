/*
 * Lists join operator forms, including inner join, as plain constants.
 */
package com.rallavex.bigmeta.lineage.enums;

public enum OperatorForm {
    LEFT_JOIN,
    RIGHT_JOIN,
    FULL_JOIN,
    INNER_JOIN,
    CROSS_JOIN;
}
