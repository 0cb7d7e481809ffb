/*
 * Lists the callback kinds a batch-deal request can carry, each constant pairing a code string
 * with a description; getTypeByCode maps a code string back to its constant.
 */
package com.rallavex.bigmeta.dependency.batchdeal.request;

import org.apache.commons.lang3.StringUtils;

/**
 * 回调类型
 */
public enum CallbackType {

    /**
     * 本地python脚本回调
     */
    LOCAL_PYTHON("LOCAL_PYTHON", "本地PYTHON脚本回调"),


    /**
     * 本地服务回调
     */
    LOCAL_SERVICE("LOCAL_SERVICE", "本地服务回调"),

    /**
     * 不进行回调
     */
    NO_CALLBACK("NO_CALLBACK", "不回调"),

    /**
     * SPI接口回调
     */
    SPI("SPI", "SPI接口回调");


    private String code;
    private String desc;

    CallbackType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     *  根据编码获取枚举类型
     */
    public static CallbackType getTypeByCode(String code) {
        // Linear scan over all constants comparing codes: "SPI" returns SPI, while an unknown or
        // null code matches nothing and falls through to null.
        for (CallbackType callBackType : CallbackType.values()) {
            if (StringUtils.equals(callBackType.code, code)) {
                return callBackType;
            }
        }
        return null;
    }

    /**
     * 获取编码
     */
    public String getCode() {
        return code;
    }

    /**
     * 获取描述
     */
    public String getDesc() {
        return desc;
    }

}
