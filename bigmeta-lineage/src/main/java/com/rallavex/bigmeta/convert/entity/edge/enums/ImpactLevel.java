package com.rallavex.bigmeta.convert.entity.edge.enums;

/**
 * Level an impact edge connects: tables or columns.
 */
@Deprecated
public enum ImpactLevel {
    TABLE("table"),
    COLUMN("column");

    private final String value;

    ImpactLevel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
