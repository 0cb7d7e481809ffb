/*
 * Names the two joint rules, one for selection operators and one for projection operators, each
 * with a code and a Chinese description, and resolves them from a code string.
 */
package com.rallavex.bigmeta.datacoll;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public enum DataOpCollJointRuleType implements Serializable {

    SELECTION("SELECTION", "选择算子拼接规则"),
    PROJECTION("PROJECTION", "投影算子拼接规则"),

    ;

    private String code;
    private String desc;

    DataOpCollJointRuleType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Matches by suffix, and the first declared constant wins: "ION" returns SELECTION; null or
     * unmatched input returns null.
     */
    public static DataOpCollJointRuleType getTypeByCode(String code) {
        for (DataOpCollJointRuleType type : DataOpCollJointRuleType.values()) {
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
