/*
 * Kinds of change behind an alter event: schema changes and processing changes, each with a code
 * and a description.
 */
package com.rallavex.bigmeta.assetaffectanalyse;

import org.apache.commons.lang3.StringUtils;

/**
 * 变更操作类型
 *
 */
public enum AlterOperateType {
    SCHEMA_ALTER("SCHEMA_ALTER", "schema变更"),

    PROCESS_ALTER("PROCESS_ALTER", "加工过程变更");

    private String code;

    private String desc;

    AlterOperateType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Returns the first type whose code ends with the given text, for example "PROCESS_ALTER"
     * gives PROCESS_ALTER; text that matches neither code gives null.
     */
    public static AlterOperateType getTypeByCode(String code) {
        for (AlterOperateType type : AlterOperateType.values()) {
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
