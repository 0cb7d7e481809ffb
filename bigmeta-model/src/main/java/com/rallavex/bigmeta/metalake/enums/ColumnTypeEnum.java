/*
 * Enumerates column data types grouped as numeric, time, string, boolean, binary and complex,
 * geography, enum, JSON and UUID. Each group comment sits above its first member and covers the
 * constants below it, up to the next group comment.
 */
package com.rallavex.bigmeta.metalake.enums;

public enum ColumnTypeEnum {
    /**
     * 数字类型
     */
    NUMBER,
    TINYINT,
    SMALLINT,
    INT,
    BIGINT,
    BYTEINT,
    BYTES,
    FLOAT,
    DOUBLE,
    DECIMAL,
    NUMERIC,

    /**
     * 时间类型
     */
    TIMESTAMP,
    TIME,  // 时间
    DATE, // 自然日期 年月日
    DATETIME,
    INTERVAL,

    /**
     * 字符串类型
     */
    STRING,
    MEDIUMTEXT,
    TEXT,
    CHAR,
    VARCHAR,

    /**
     * 布尔类型
     */
    BOOLEAN,

    /**
     * 二进制类型
     */
    BINARY,
    VARBINARY,
    ARRAY,
    BLOB,
    LONBBLOB,
    MEDIUMBLOB,
    MAP,
    STRUCT,
    UNION,
    SET,

    /**
     * 地理位置类型
     */
    GEOGRAPHY,

    /**
     * 枚举类型
     */
    ENUM,

    /**
     * json类型
     */
    JSON,

    /**
     * uuid类型
     */
    UUID,
}
