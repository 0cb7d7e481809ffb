/*
 * Distinguishes entities, coded 0, from relationships, coded 1.
 */
package com.rallavex.bigmeta.metalake.enums;

public enum ErTypeEnum {
    ENTITY(0),
    RELATIONSHIP(1);

    private final Integer code;

    ErTypeEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
