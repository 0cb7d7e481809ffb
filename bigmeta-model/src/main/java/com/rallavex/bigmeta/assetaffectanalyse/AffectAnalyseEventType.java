/*
 * Event types that start an affect analysis, each with a code and a description; only ALTER_EVENT
 * is declared.
 */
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
     * Matches when the enum's code ends with the given text, so "EVENT" also returns ALTER_EVENT;
     * text matching no code yields null.
     */
    public static AffectAnalyseEventType getTypeByCode(String code) {
        for (AffectAnalyseEventType type : AffectAnalyseEventType.values()) {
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
