/*
 * Consistency-check states, each with a fixed integer code from getCode; FAILURE is the only
 * negative one (-1).
 */
package com.rallavex.bigmeta.graphservice.enums;

/**
 * 图数据一致性校验状态：0-初始化；1-数据校验中；2-数据校验成功；-1-数据校验失败
 */
public enum CheckStatusEnum {

    INIT(0), CHECKING(1), SUCCESS(2), FAILURE(-1);

    private final int code;

    CheckStatusEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
