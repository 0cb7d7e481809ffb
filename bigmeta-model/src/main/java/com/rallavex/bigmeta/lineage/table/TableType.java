/*
 * Lists table kinds, each with a code and a Chinese description, and maps a code string back to
 * its constant.
 */
package com.rallavex.bigmeta.lineage.table;

import org.apache.commons.lang3.StringUtils;

public enum TableType {

    /**
     * 表
     */
    TABLE("TABLE", "表"),

    /**
     * 视图
     */
    VIEW("VIEW", "视图"),

    /**
     * 临时表
     */
    TEMP_TABLE("TEMP_TABLE", "临时表");


    private String code;

    private String desc;

    TableType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Scans the constants in declaration order and returns the first one whose code ends with the
     * given string. It returns null when none matches, so getTypeByCode("VIEW") gives VIEW.
     */
    public static TableType getTypeByCode(String code) {
        for (TableType type : TableType.values()) {
            if (StringUtils.endsWith(type.code, code)) {
                return type;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
