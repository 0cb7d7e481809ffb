/*
 * Enumerates direct and indirect relation kinds, each with a code and a human-readable
 * description.
 */
package com.rallavex.bigmeta.assetaffectanalyse;

import org.apache.commons.lang3.StringUtils;

public enum AssetRelationType {
    DIRECT("DIRECT", "直接血缘"),
    INDIRECT("INDIRECT", "间接血缘"),
    ;

    private String code;
    private String desc;

    AssetRelationType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Returns the first constant whose code ends with the argument, so "DIRECT" matches DIRECT and
     * never reaches INDIRECT. Null or unmatched input returns null.
     */
    public static AssetRelationType getTypeByCode(String code) {
        for (AssetRelationType type : AssetRelationType.values()) {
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
}
