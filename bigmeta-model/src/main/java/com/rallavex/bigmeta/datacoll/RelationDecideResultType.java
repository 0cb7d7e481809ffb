/*
 * Names the two outcomes of a relation decision, each with a code and a Chinese description, and
 * resolves them from a code string.
 */
package com.rallavex.bigmeta.datacoll;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public enum RelationDecideResultType implements Serializable {

    HAVE_RELATION("HAVE_RELATION", "有关系"),
    NO_RELATION("NO_RELATION", "无关系"),
    ;

    private String code;
    private String desc;

    RelationDecideResultType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Matches by suffix, and the first declared constant wins: "RELATION" returns HAVE_RELATION
     * even though NO_RELATION also ends with it; unmatched input returns null.
     */
    public static RelationDecideResultType getTypeByCode(String code) {
        for (RelationDecideResultType type : RelationDecideResultType.values()) {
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
