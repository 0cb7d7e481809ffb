/*
 * Maps a column's SQL type name to a unified type name for its dialect, and tells whether a type
 * name is in a fixed list of numeric types that take a scale. The static block fills a per-dialect
 * lookup table from the HiveDataType constants, upper-casing both sides, so lookups ignore case;
 * HIVE is the only dialect given a table.
 */
package com.rallavex.bigmeta.convert.util;

import com.rallavex.bigmeta.parse.enums.SqlDialect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 获取各个数据库的统一字段类型
 *
 */
public class ColumnTypeUnifyConvertor {

    /**
     * Keyed by dialect; each inner map goes from an upper-cased source type to an upper-cased
     * unified type.
     */
    private static Map<SqlDialect, Map<String, String>> DIALECT_DATA_TYPE_MAP = new HashMap<>();
    private static List<String> SCALE_DATA_TYPES = new ArrayList<>();

    static {
        Map<String, String> typeItemMap = new HashMap<>();
        for (HiveDataType dataType: HiveDataType.values()) {
            typeItemMap.put(dataType.getOriginType().toUpperCase(Locale.ROOT), dataType.getTargetType().toUpperCase(Locale.ROOT));
        }
        DIALECT_DATA_TYPE_MAP.put(SqlDialect.HIVE, typeItemMap);

        SCALE_DATA_TYPES.add("DOUBLE");
        SCALE_DATA_TYPES.add("NUMBER");
        SCALE_DATA_TYPES.add("NUMERIC");
        SCALE_DATA_TYPES.add("FLOAT");
        SCALE_DATA_TYPES.add("DECIMAL");

    }

    /**
     * With no table for the dialect the input comes back untouched, not even upper-cased; for HIVE
     * it is upper-cased first, so "double" gives "FLOAT" and an unlisted "varchar(10)" gives
     * "VARCHAR(10)". A null dataType with HIVE throws NullPointerException at the upper-casing.
     */
    public static String convertToUnifiedDataType(SqlDialect sqlDialect, String dataType) {
        if (!DIALECT_DATA_TYPE_MAP.containsKey(sqlDialect)) {
            return dataType;
        }

        Map<String, String> dataTypeMap = DIALECT_DATA_TYPE_MAP.get(sqlDialect);
        dataType = dataType.toUpperCase(Locale.ROOT);
        if (!dataTypeMap.containsKey(dataType)) {
            return dataType;
        }

        return dataTypeMap.get(dataType);
    }

    /**
     * The match is on the whole upper-cased name, so "decimal(10,2)" gives false; a null name
     * throws NullPointerException.
     */
    public static Boolean checkIsScaleDataType(String dataType) {
        return SCALE_DATA_TYPES.contains(dataType.toUpperCase(Locale.ROOT));
    }

    // 定义 HiveDataType 枚举类型来表示 Hive 支持的数据类型
    enum HiveDataType {
        BOOLEAN("BOOLEAN", "BOOLEAN"),
        TINYINT("TINYINT", "TINYINT"),
        SMALLINT("SMALLINT", "SMALLINT"),
        INT("INT", "INT"),
        BIGINT("BIGINT", "BIGINT"),
        FLOAT("FLOAT", "FLOAT"),
        /**
         * DOUBLE and FLOAT share one unified type, so code comparing unified types cannot tell
         * them apart.
         */
        DOUBLE("DOUBLE", "FLOAT"),
        STRING("STRING", "STRING"),
        VARCHAR("VARCHAR", "VARCHAR"),
        /**
         * CHAR and BINARY also fold into STRING.
         */
        CHAR("CHAR", "STRING"),
        DATE("DATE", "DATE"),
        TIMESTAMP("TIMESTAMP", "TIMESTAMP"),
        BINARY("BINARY", "STRING"),
        ARRAY("ARRAY", "ARRAY"),
        MAP("MAP", "MAP"),
        STRUCT("STRUCT", "STRUCT"),
        UNIONTYPE("UNIONTYPE", "UNION"),
        DECIMAL("DECIMAL", "DECIMAL");

        private String originType;
        private String targetType;

        HiveDataType(String originType, String targetType) {
            this.originType = originType;
            this.targetType = targetType;
        }

        public String getOriginType() {
            return originType;
        }

        public String getTargetType() {
            return targetType;
        }
    }
}
