/*
 * Lists the database attribute keys, each constant holding the camel-case string that getCode
 * returns.
 */
package com.rallavex.bigmeta.biz.enums;

/**
 * 数据库属性
 */
public enum DatabaseAttributeEnum {

    GUID("guid"),

    NAME("name"),

    DISPLAY_NAME("displayName"),

    DESCRIPTION("description"),

    DATASOURCE_TYPE("datasourceType"),

    DATASOURCE_GUID("datasourceGuid"),

    VERSION("version"),

    /**
     * 数据库在源端的最新更新时间
     */
    SRC_SYS_UPDATE_TIME("srcSysUpdateTime"),

    COLLECT_START_TIME("collectStartTime");


    /**
     * Camel-case key, e.g. DATASOURCE_GUID holds "datasourceGuid".
     */
    private final String code;

    DatabaseAttributeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
