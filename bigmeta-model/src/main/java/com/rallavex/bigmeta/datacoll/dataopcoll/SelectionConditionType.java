/*
 * Lists the comparison kinds a selection condition can use, equality or containment, each with a
 * code and a Chinese description.
 */
package com.rallavex.bigmeta.datacoll.dataopcoll;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public enum SelectionConditionType implements Serializable {

    EQ("EQ", "相等"),
    CONTAIN("CONTAIN", "包含");


    private String code;

    private String desc;

    SelectionConditionType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Returns the first constant, in declaration order, whose code ends with the argument, or null
     * when none matches.
     */
    public static SelectionConditionType getTypeByCode(String code) {
        for (SelectionConditionType type : SelectionConditionType.values()) {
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
