/*
 * Table kinds, with immutable lists of their names for filtering queries with or without temporary
 * tables.
 */
package com.rallavex.bigmeta.common.enums;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * 表类型
 */
public enum TableTypeEnum {

    VIEW,
    TEMP_TABLE,
    TABLE;

    /**
     * 不含临时表的表类型
     */
    public static final List<String> EXCLUDE_TEMP_TABLE_TYPE_LIST = ImmutableList.of(TABLE.name(), VIEW.name());

    /**
     * These lists hold name() strings, so they compare against stored type text rather than enum
     * values.
     */
    public static final List<String> TEMP_TABLE_TYPE_LIST = ImmutableList.of(TEMP_TABLE.name());

}
