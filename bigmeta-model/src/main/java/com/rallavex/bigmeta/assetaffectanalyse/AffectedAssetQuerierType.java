/*
 * Kinds of querier that find affected assets, one for table changes and one for column changes,
 * each with a code and a description.
 */
package com.rallavex.bigmeta.assetaffectanalyse;

import org.apache.commons.lang3.StringUtils;

/**
 * 受影响资产各个查询器类型
 *
 */
public enum AffectedAssetQuerierType {
    TABLE_ALTER_AFFECTED_ASSET_QUERIER("TABLE_ALTER_AFFECTED_ASSET_QUERIER", "表变更受影响查询器"),

    COLUMN_ALTER_AFFECTED_ASSET_QUERIER("COLUMN_ALTER_AFFECTED_ASSET_QUERIER", "列变更受影响查询器");
    private String code;

    private String desc;

    AffectedAssetQuerierType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Suffix match on the code: "COLUMN_ALTER_AFFECTED_ASSET_QUERIER" and any text that only this
     * code ends with return the column querier; text that ends neither code returns null.
     */
    public static AffectedAssetQuerierType getTypeByCode(String code) {
        for (AffectedAssetQuerierType type : AffectedAssetQuerierType.values()) {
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
