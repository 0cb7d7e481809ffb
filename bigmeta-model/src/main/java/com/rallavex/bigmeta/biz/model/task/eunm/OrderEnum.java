/*
 * Two ordering constants, each carrying a string value equal to its own name.
 */
package com.rallavex.bigmeta.biz.model.task.eunm;

public enum OrderEnum {
    FIRST("FIRST"),
    SECOND("SECOND");

    public String getValue() {
        return value;
    }

    private final String value;

    OrderEnum(String value) {
        this.value = value;
    }
}
