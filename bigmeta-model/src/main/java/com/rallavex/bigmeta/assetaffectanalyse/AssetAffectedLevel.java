/*
 * Levels for how strongly an asset is affected (strong, moderate and weaker), each with a code and
 * a description.
 */
package com.rallavex.bigmeta.assetaffectanalyse;

import org.apache.commons.lang3.StringUtils;

/**
 * 资产受影响级别
 *
 */
public enum AssetAffectedLevel {
    STRONG("STRONG", "强烈"),

    MODERATE("MODERATE", "中等"),

    WEAKER("WEAKER", "较弱");

    private String code;

    private String desc;

    AssetAffectedLevel(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Suffix match on the code: "ONG" returns STRONG and "RATE" returns MODERATE; text that ends
     * no code returns null.
     */
    public static AssetAffectedLevel getTypeByCode(String code) {
        for (AssetAffectedLevel type : AssetAffectedLevel.values()) {
            if (StringUtils.endsWith(type.code, code)) {
                return type;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
