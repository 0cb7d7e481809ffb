/*
 * Marks a type attribute as basic, coded 0, or derived, coded 1.
 */
package com.rallavex.bigmeta.metalake.enums;

public enum TypeAttrSourceEnum {
    BASIC(0), DERIVED(1);

    private final Integer code;

    TypeAttrSourceEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
