/*
 * Comparison operators whose operation text BasicRule places verbatim between the left and right
 * operands. Word operators appear exactly as written, so NOT_CONTAINS on fact tags with threshold
 * "x" renders as tags not contains "x".
 */
package com.rallavex.bigmeta.mining.propagation.rule.enums;

public enum RelationalOperatorEnum {
    LESS_THAN("<"),
    LESS_THAN_OR_EQUALS("<="),
    GREATER_THAN(">"),
    GREATER_THAN_OR_EQUALS(">="),
    EQUALS("=="),
    NOT_EQUALS("!="),
    CONTAINS("contains"),
    NOT_CONTAINS("not contains"),
    MATCHES("~="),
    ONLY_CONTAINS("only_contains"),
    START_WITH("^"),
    END_WITH("$"),
    IN("in"),      //若<待定系数或属性>为集合或列表，则是否存在于
    ALL_IN("all_in");   //若<待定系数或属性>为集合或列表，则每个元素是否存在于

    private final String operation;

    RelationalOperatorEnum(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }
}
