package com.rallavex.bigmeta.assetaffectanalyse;

import org.apache.commons.lang3.StringUtils;

public enum AffectAnalyseEventType {

    ALTER_EVENT("ALTER_EVENT", "变更事件");

    private String code;

    private String desc;

    AffectAnalyseEventType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Matches when a constant's code ends with the given code, first match in declaration order; a
     * null code, or no match, returns null.
     */
    public static AffectAnalyseEventType getTypeByCode(String code) {
        for (AffectAnalyseEventType assetType : AffectAnalyseEventType.values()) {
            if (StringUtils.endsWith(assetType.code, code)) {
                return assetType;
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
