/*
 * Groups DataOpCollActionRuleType rules into named categories, each with a code, a Chinese
 * description and a fixed list of its rules. Callers resolve a category from a code string with
 * getTypeByCode, then read its rules with getActionRules. A rule may belong to more than one
 * category: UNION_AND_NULL and INTERSECT_AND_NULL appear under both ACTION_OPERATE and
 * RELATION_DECIDE_OPERATE.
 */
package com.rallavex.bigmeta.datacoll;

import static com.rallavex.bigmeta.datacoll.DataOpCollActionRuleType.*;
import static java.util.Arrays.asList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum DataOpCollActionRuleClassifyType implements Serializable {

    NOISE_REDUCTION_OPERATOR("NOISE_REDUCTION_OPERATOR", "降噪操作",
            asList(PROJECT_NOT_MARK, SELECT_NOT_CONDITION)),
    SORT_OPERATE("SORT_OPERATE", "排序操作", asList(INTERSECT_AND_UNION_MOVE_UP)),
    ACTION_OPERATE("ACTION_OPERATE", "运算操作",
            asList(UNION_AND_NULL, INTERSECT_AND_NULL, INTERSECT_OR_UNION_REDO_CONST, PROJECT_AND_SELECT)),
    STANDARDIZATION_OPERATE("STANDARDIZATION_OPERATE", "标准化操作", asList(SELECT_STANDARD, PROJECT_STANDARD)),
    RELATION_DECIDE_OPERATE("RELATION_DECIDE_OPERATE", "关系决策操作",
            asList(INTERSECT_SINK, INTERSECT_BY_BIZ_DOMAIN, UNION_AND_NULL, INTERSECT_AND_NULL));

    private String code;
    private String desc;
    /**
     * The constructor always replaces this empty ArrayList with the asList result, which is
     * fixed-size, so adding to or removing from the list returned by getActionRules throws at
     * runtime.
     */
    private List<DataOpCollActionRuleType> actionRules = new ArrayList<>();

    DataOpCollActionRuleClassifyType(String code, String desc, List<DataOpCollActionRuleType> actionRules) {
        this.code = code;
        this.desc = desc;
        this.actionRules = actionRules;
    }

    /**
     * Returns the first constant in declaration order whose code ends with the given string, so
     * "OPERATE" yields SORT_OPERATE; null or unmatched input returns null.
     */
    public static DataOpCollActionRuleClassifyType getTypeByCode(String code) {
        for (DataOpCollActionRuleClassifyType type : DataOpCollActionRuleClassifyType.values()) {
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

    public List<DataOpCollActionRuleType> getActionRules() {
        return actionRules;
    }
}
