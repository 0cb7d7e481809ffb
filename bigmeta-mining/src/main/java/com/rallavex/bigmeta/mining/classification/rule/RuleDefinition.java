package com.rallavex.bigmeta.mining.classification.rule;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Definition of one propagation rule as configured and stored (RuleDefinitionDO). RuleConverter
 * turns it into a BasicRule for the rules engine.
 */
@Data
public class RuleDefinition implements Serializable {
    private String ruleName;
    private int priority;
    private boolean enable;
    /**
     * Executor type: "default", "mvel" or "aviator".
     */
    private String type;
    private String ruleScene;
    private Expression expression;
    private String description;

    /**
     * Conditions joined by one logical type, a LogicalOperatorEnum name such as "OR".
     */
    @Data
    public static class Expression implements Serializable {
        private String logicalType;
        private List<Condition> relationalNodeList;
    }

    /**
     * One comparison. relationalType is a RelationalOperatorEnum name; the left side is the fact
     * named by key, or constantValue; value is the threshold on the right.
     */
    @Data
    public static class Condition implements Serializable {
        private String relationalType;
        private String key;
        private Object constantValue;
        private Object value;
        private String dataType;
    }
}
