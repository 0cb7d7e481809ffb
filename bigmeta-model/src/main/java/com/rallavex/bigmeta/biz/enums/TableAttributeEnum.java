/*
 * Table attribute keys, each mapped to the camel-case property name it is written as, read through
 * getCode.
 */
package com.rallavex.bigmeta.biz.enums;

public enum TableAttributeEnum {

    GUID("guid"),
    NAME("name"),
    DISPLAY_NAME("displayName"),
    DESCRIPTION("description"),
    VERSION("version"),
    TABLE_TYPE("tableType"),
    DATABASE_GUID("databaseGuid"),
    DATABASE_SCHEMA_GUID("databaseSchemaGuid"),
    COLUMNS("columns"),
    TABLE_PARTITION("tablePartition"),
    SQL("sql"),
    TAG_LABELS("tagLabels"),
    OWNER("owner"),
    USAGE_SUMMARY("usageSummary"),
    JOINS("joins"),
    SRC_SYS_UPDATE_TIME("srcSysUpdateTime"),
    COLLECT_START_TIME("collectStartTime"),
    /**
     * The code is used exactly as written, with a lower-case f, so any lookup by this key must
     * spell it the same way.
     */
    IS_FLOAT_TEST("isfloatTest");


    private final String code;

    TableAttributeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
