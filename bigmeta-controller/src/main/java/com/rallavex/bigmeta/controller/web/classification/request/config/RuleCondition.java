/*
 * One rule, whose left side is an entity type, a LeftProperty and a RuleFunction with string
 * parameters. An OperatorType compares that left side against a list of right-hand strings, and
 * the rule also carries a MatchedCondition. RuleSetCondition groups these rules in its rules list.
 * Fields are stored as given with no checks, and Lombok equality compares all seven.
 */
package com.rallavex.bigmeta.controller.web.classification.request.config;

import com.rallavex.bigmeta.mining.classification.rule.OperatorType;
import com.rallavex.bigmeta.mining.classification.rule.RuleEntityType;
import com.rallavex.bigmeta.mining.classification.rule.RuleFunction;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;

@EqualsAndHashCode
@ToString
public class RuleCondition {
    private RuleEntityType leftEntity;
    private LeftProperty leftProperty;
    private RuleFunction leftFunction;
    /**
     * The setter keeps the caller's list itself rather than a copy. Later edits to that list
     * therefore show through getLeftFunctionParams and change the equals and hashCode results.
     */
    private List<String> leftFunctionParams;
    private OperatorType operatorType;
    /**
     * The same reference rule applies as for leftFunctionParams. List.equals makes order matter,
     * so right values [a, b] and [b, a] give unequal conditions.
     */
    private List<String> rightValues;
    private MatchedCondition matchedCondition;

    public RuleEntityType getLeftEntity() {
        return this.leftEntity;
    }

    public LeftProperty getLeftProperty() {
        return this.leftProperty;
    }

    public RuleFunction getLeftFunction() {
        return this.leftFunction;
    }

    public List<String> getLeftFunctionParams() {
        return this.leftFunctionParams;
    }

    public OperatorType getOperatorType() {
        return this.operatorType;
    }

    public List<String> getRightValues() {
        return this.rightValues;
    }

    public MatchedCondition getMatchedCondition() {
        return this.matchedCondition;
    }

    public void setLeftEntity(RuleEntityType leftEntity) {
        this.leftEntity = leftEntity;
    }

    public void setLeftProperty(LeftProperty leftProperty) {
        this.leftProperty = leftProperty;
    }

    public void setLeftFunction(RuleFunction leftFunction) {
        this.leftFunction = leftFunction;
    }

    public void setLeftFunctionParams(List<String> leftFunctionParams) {
        this.leftFunctionParams = leftFunctionParams;
    }

    public void setOperatorType(OperatorType operatorType) {
        this.operatorType = operatorType;
    }

    public void setRightValues(List<String> rightValues) {
        this.rightValues = rightValues;
    }

    public void setMatchedCondition(MatchedCondition matchedCondition) {
        this.matchedCondition = matchedCondition;
    }


}
