/*
 * Three process kinds coded by their own names; declaration order gives ordinals 0, 1, 2 as the
 * header comment lists.
 */
package com.rallavex.bigmeta.biz.enums;

/**
 * 任务类型：0->DIRECT; 1->SIMPLE; 2->COMPLEX
 */
public enum ProcessTypeEnum {
    DIRECT("DIRECT"),
    SIMPLE("SIMPLE"),
    COMPLEX("COMPLEX");


    private final String code;

    public String getCode() {
        return code;
    }

    ProcessTypeEnum(String code) {
        this.code = code;
    }
}
