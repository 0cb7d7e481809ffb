package com.rallavex.bigmeta.biz.enums;

/**
 * Source system of a database entity, as its datasourceType names it ("Hive", "postgresql", ...).
 */
public enum DataSourceEnum {
    HIVE,
    MYSQL,
    POSTGRESQL,
    GAUSS;

    /**
     * Like valueOf but ignoring case, e.g. "Hive" gives HIVE; an unknown or null name gives null.
     */
    public static DataSourceEnum caseInsensitiveValueOf(String name) {
        for (DataSourceEnum value : values()) {
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return null;
    }
}
