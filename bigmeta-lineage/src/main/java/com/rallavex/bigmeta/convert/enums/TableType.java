/*
 * Enumerates table kinds and exposes two immutable lists of constant names taken from name(): one
 * with TABLE and VIEW, one with TEMP_TABLE alone.
 */
package com.rallavex.bigmeta.convert.enums;

import com.google.common.collect.ImmutableList;

import java.util.List;

public enum TableType {
    /**
     * 表
     * */
    TABLE, VIEW, TEMP_TABLE;


    public static final List<String> EXCLUDE_TEMP_TABLE_TYPE_LIST = ImmutableList.of(
            TABLE.name(), VIEW.name()
    );

    public static final List<String> TEMP_TABLE_TYPE_LIST = ImmutableList.of(
            TEMP_TABLE.name()
    );
}
