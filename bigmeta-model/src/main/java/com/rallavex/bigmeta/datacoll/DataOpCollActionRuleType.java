/*
 * Defines the rewrite rules as enum constants, each holding a code string and a Chinese
 * description, with a lookup that resolves a code suffix to a constant.
 * DataOpCollActionRuleClassifyType groups these constants into categories, listing some under more
 * than one.
 */
package com.rallavex.bigmeta.datacoll;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public enum DataOpCollActionRuleType implements Serializable {

    PROJECT_NOT_MARK("PROJECT_NOT_MARK", "投影算子无标记运算规则"),
    SELECT_NOT_CONDITION("SELECT_NOT_CONDITION", "选择算子无条件运算规则"),
    PROJECT_AND_SELECT("PROJECT_AND_SELECT", "投影的子算子是选择运算规则"),
    UNION_AND_NULL("UNION_AND_NULL", "并集的子算子是空算子运算规则"),
    INTERSECT_AND_NULL("INTERSECT_AND_NULL", "交集的子算子是空算子运算规则"),
    INTERSECT_OR_UNION_REDO_CONST("INTERSECT_OR_UNION_REDO_CONST", "交集或并集的子算子存在重复常量算子运算规则"),
    INTERSECT_AND_UNION_MOVE_UP("INTERSECT_AND_UNION_MOVE_UP", "交集和并集算子上移运算规则"),
    SELECT_STANDARD("SELECT_STANDARD", "选择标准化规则"),
    PROJECT_STANDARD("PROJECT_STANDARD", "投影标准化规则"),
    INTERSECT_SINK("INTERSECT_SINK", "交集下沉规则"),
    /**
     * Order matters here, because getTypeByCode scans values() in declaration order, so reordering
     * changes which constant a shared suffix such as "AND_NULL" resolves to.
     */
    INTERSECT_BY_BIZ_DOMAIN("INTERSECT_BY_BIZ_DOMAIN", "交集通过业务域运算");

    /**
     * Every constant sets code equal to its own name, so getCode() and name() return the same
     * text.
     */
    private String code;
    private String desc;

    DataOpCollActionRuleType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * This matches by suffix in declaration order. For example, "AND_NULL" returns UNION_AND_NULL,
     * never INTERSECT_AND_NULL. A null or unmatched argument returns null.
     */
    public static DataOpCollActionRuleType getTypeByCode(String code) {
        for (DataOpCollActionRuleType type : DataOpCollActionRuleType.values()) {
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
