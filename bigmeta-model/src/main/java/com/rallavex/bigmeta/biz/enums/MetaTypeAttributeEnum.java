/*
 * Two attribute keys, each exposing a lower-case string code through its getter.
 */
package com.rallavex.bigmeta.biz.enums;

public enum MetaTypeAttributeEnum {

    ID("id"),
    NAME("name");

    private final String code;

    MetaTypeAttributeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
