/*
 * Lists two default attribute keys, each holding the lower-case string returned by getCode.
 */
package com.rallavex.bigmeta.biz.enums;

public enum DefaultAttributeEnum {
    ID("id"),
    NAME("name");

    private final String code;

    DefaultAttributeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
