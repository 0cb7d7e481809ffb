/*
 * Three relation scopes with string codes, plus a case-insensitive reverse lookup from code to
 * constant.
 */
package com.rallavex.bigmeta.biz.enums;

import org.apache.commons.lang3.StringUtils;

public enum RelationTypeEnum {

    INDIRECT("INDIRECT"),
    DIRECT("DIRECT"),
    ALL("ALL");

    private final String code;

    /**
     * Returns null rather than throwing for blank or unknown codes; e.g. "direct" yields DIRECT,
     * while "both" yields null.
     */
    public static RelationTypeEnum getByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        for (RelationTypeEnum relationTypeEnum : values()) {
            if (relationTypeEnum.getCode().equalsIgnoreCase(code)) {
                return relationTypeEnum;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    RelationTypeEnum(String code) {
        this.code = code;
    }

}
