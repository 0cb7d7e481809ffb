package com.rallavex.bigmeta.dao.dataobj.classification;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 传播规则定义, stored as JSON inside PropagationRuleSetDO.
 */
@Data
public class RuleDefinitionDO implements Serializable {
    private String ruleName;
    private int priority;
    private boolean enable;
    private String type;
    private String ruleScene;
    private ExpressionDO expression;
    private String description;

    /**
     * 规则表达式: logical type (a LogicalOperatorEnum name) over a list of relational conditions.
     */
    @Data
    public static class ExpressionDO implements Serializable {
        private String logicalType;
        private List<ConditionDO> relationalNodeList;
    }

    /**
     * 关系条件: relationalType is a RelationalOperatorEnum name; key names a fact, constantValue is
     * a literal, value is the threshold.
     */
    @Data
    public static class ConditionDO implements Serializable {
        private String relationalType;
        private String key;
        private Object constantValue;
        private Object value;
        private String dataType;
    }
}
