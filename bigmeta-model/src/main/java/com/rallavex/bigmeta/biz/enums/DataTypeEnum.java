/*
 * Maps each column type code to a broader value category. Several codes collapse onto one value:
 * STRING and VARCHAR both give TEXT, and five integer widths plus LONG give INTEGER.
 */
package com.rallavex.bigmeta.biz.enums;

public enum DataTypeEnum {
    DECIMAL("DECIMAL", "DECIMAL"),
    FLOAT("FLOAT", "FLOAT"),
    MAP("MAP", "MAP"),
    STRUCT("STRUCT", "OTHER"),
    ARRAY("ARRAY", "OTHER"),
    TIMESTAMP("TIMESTAMP", "DATETIME"),
    DATE("DATE", "DATE"),
    BOOLEAN("BOOLEAN", "BOOLEAN"),
    STRING("STRING", "TEXT"),
    VARCHAR("VARCHAR", "TEXT"),
    INTEGER("INTEGER", "INTEGER"),
    LONG("LONG", "INTEGER"),
    SMALLINT("SMALLINT", "INTEGER"),
    BIGINT("BIGINT", "INTEGER"),
    INT("INT", "INTEGER"),
    TINYINT("TINYINT", "INTEGER");

    private final String code;
    /**
     * Category for the code. STRUCT and ARRAY both give "OTHER", and TIMESTAMP gives "DATETIME".
     */
    private final String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    DataTypeEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }
}
