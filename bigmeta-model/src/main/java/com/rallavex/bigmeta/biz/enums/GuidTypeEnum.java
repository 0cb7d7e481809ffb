/*
 * Two asset kinds, each carrying a string code identical to its constant name.
 */
package com.rallavex.bigmeta.biz.enums;

/**
 * 资产类型
 */
public enum GuidTypeEnum {
    TABLE("TABLE"),
    COLUMN("COLUMN");

    private final String code;

    public String getCode() {
        return code;
    }

    GuidTypeEnum(String code) {
        this.code = code;
    }
}
