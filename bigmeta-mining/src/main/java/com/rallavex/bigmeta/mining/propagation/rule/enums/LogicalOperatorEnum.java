/*
 * Logical connectives whose symbols BasicRule inserts, with a space on each side, between rendered
 * sub-expressions.
 */
package com.rallavex.bigmeta.mining.propagation.rule.enums;

public enum LogicalOperatorEnum {

    AND("&&"),
    OR("||");

    private String operation;

    LogicalOperatorEnum(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }
}
