package com.rallavex.bigmeta.convert.entity.edge.enums;

/**
 * How the source of an impact edge reaches its target: into the output values (DIRECT), only
 * through filters, grouping or joins (INDIRECT), or both (ALL).
 */
@Deprecated
public enum ImpactType {
    DIRECT("DIRECT"),
    INDIRECT("INDIRECT"),
    ALL("ALL");

    private final String value;

    ImpactType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
