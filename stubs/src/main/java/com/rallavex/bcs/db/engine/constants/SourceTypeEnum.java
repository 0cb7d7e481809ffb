/*
 * Stand-in for the maker's com.rallavex.bcs.db.engine.constants.SourceTypeEnum (its database engine's
 * source column types), which cannot be had. Holds only the types bigmeta maps and the lookup it calls.
 */
package com.rallavex.bcs.db.engine.constants;

/**
 * Column types of relational sources. A type written with a space, e.g. "BIGINT UNSIGNED" or
 * "DOUBLE PRECISION", is the constant name with an underscore.
 */
public enum SourceTypeEnum {
    BOOL, BIT, BOOLEAN,
    BIGINT, BIGINT_UNSIGNED, INT, INT_UNSIGNED, INTEGER, INTEGER_UNSIGNED, MEDIUMINT, MEDIUMINT_UNSIGNED,
    SMALLINT, SMALLINT_UNSIGNED, TINYINT, TINYINT_UNSIGNED,
    CHAR, ENUM, LONG_VARCHAR, SET, VARCHAR, TIME,
    DATE, DATETIME, TIMESTAMP,
    DECIMAL_UNSIGNED, DECIMAL, NUMERIC, DOUBLE, DOUBLE_PRECISION, FLOAT, REAL,
    STRUCT;

    /**
     * Finds the type by its upper-case name, written with a space, an underscore or neither
     * ("LONG VARCHAR", "LONG_VARCHAR", "LONGVARCHAR"); an unknown or null name gives null.
     */
    public static SourceTypeEnum getInstance(String type) {
        if (type == null) {
            return null;
        }
        String key = type.trim().replace(" ", "").replace("_", "");
        for (SourceTypeEnum value : values()) {
            if (value.name().replace("_", "").equals(key)) {
                return value;
            }
        }
        return null;
    }
}
