/*
 * Enumerates asset-affect kinds, each with a code, a human-readable description and a fixed
 * AssetAffectedLevel, and can look a kind up by code.
 */
package com.rallavex.bigmeta.assetaffectanalyse;

import org.apache.commons.lang3.StringUtils;

public enum AssetAffectedType {
    TASK_ERROR("TASK_ERROR", "任务报错", AssetAffectedLevel.STRONG),
    DATA_QUALITY("DATA_QUALITY", "数据质量", AssetAffectedLevel.MODERATE),
    ;

    private String code;
    private String desc;
    private AssetAffectedLevel affectedLevel;

    AssetAffectedType(String code, String desc, AssetAffectedLevel affectedLevel) {
        this.code = code;
        this.desc = desc;
        this.affectedLevel = affectedLevel;
    }

    /**
     * Scans constants in declaration order and returns the first whose code ends with the
     * argument, so "ERROR" yields TASK_ERROR and "QUALITY" yields DATA_QUALITY.
     * StringUtils.endsWith is false for a null argument, so null gives null, as does any unmatched
     * code.
     */
    public static AssetAffectedType getTypeByCode(String code) {
        for (AssetAffectedType type : AssetAffectedType.values()) {
            if(StringUtils.endsWith(type.code, code)) {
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

    public AssetAffectedLevel getAffectedLevel() {
        return affectedLevel;
    }
}
