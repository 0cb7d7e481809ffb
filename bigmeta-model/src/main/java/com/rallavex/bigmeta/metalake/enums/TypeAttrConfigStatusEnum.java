/*
 * Tracks a type attribute configuration's state with integer codes: init 0, online 1, offline 2.
 */
package com.rallavex.bigmeta.metalake.enums;

public enum TypeAttrConfigStatusEnum {
    INIT(0), ONLINE(1), OFFLINE(2);

    private final Integer code;

    TypeAttrConfigStatusEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
