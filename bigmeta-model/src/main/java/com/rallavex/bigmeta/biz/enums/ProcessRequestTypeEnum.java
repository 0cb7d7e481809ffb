/*
 * Two request kinds whose string codes repeat their constant names, read via getCode.
 */
package com.rallavex.bigmeta.biz.enums;

public enum ProcessRequestTypeEnum {
    TASK("TASK"),
    TABLE("TABLE");

    private final String code;

    public String getCode() {
        return code;
    }

    ProcessRequestTypeEnum(String code) {
        this.code = code;
    }
}
