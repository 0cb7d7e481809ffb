/*
 * Enumerates the kinds of operator node, each with a code string equal to its constant name and a
 * Chinese description; each operator class returns one of these from getType().
 */
package com.rallavex.bigmeta.datacoll.dataopcoll;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public enum DataOpCollType implements Serializable {

    NULL("NULL", "空算子"),
    PROJECTION("PROJECTION", "投影算子"),
    SELECTION("SELECTION", "选择算子"),
    INTERSECTION("INTERSECTION", "交集算子"),
    UNION("UNION", "并集算子"),
    CONSTANT("CONSTANT", "常量算子"),
    ROOT("ROOT", "根算子");


    private String code;

    private String desc;

    DataOpCollType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Walks the constants in declaration order and returns the first whose code ends with the
     * argument, or null when none does.
     */
    public static DataOpCollType getTypeByCode(String code) {
        for (DataOpCollType type : DataOpCollType.values()) {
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
