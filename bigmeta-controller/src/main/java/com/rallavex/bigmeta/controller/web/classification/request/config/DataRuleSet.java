/*
 * The data-level rule set of a recognition condition, holding an AlgorithmType tag plus three
 * slots: a nested rule set, a ValueAlgorithm and a ValueRegular. The class stores these without
 * validation, so any mix of the slots can be set, including all null. Lombok equals, hashCode and
 * toString cover all four fields.
 */
package com.rallavex.bigmeta.controller.web.classification.request.config;

import com.rallavex.bigmeta.mining.classification.algorithm.AlgorithmType;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class DataRuleSet {
    private AlgorithmType type;
    private RuleSetCondition valueRuleSet;
    private ValueAlgorithm valueAlgorithm;
    private ValueRegular valueRegular;

    public AlgorithmType getType() {
        return this.type;
    }

    public RuleSetCondition getValueRuleSet() {
        return this.valueRuleSet;
    }

    public ValueAlgorithm getValueAlgorithm() {
        return this.valueAlgorithm;
    }

    public ValueRegular getValueRegular() {
        return this.valueRegular;
    }

    public void setType(AlgorithmType type) {
        this.type = type;
    }

    public void setValueRuleSet(RuleSetCondition valueRuleSet) {
        this.valueRuleSet = valueRuleSet;
    }

    public void setValueAlgorithm(ValueAlgorithm valueAlgorithm) {
        this.valueAlgorithm = valueAlgorithm;
    }

    public void setValueRegular(ValueRegular valueRegular) {
        this.valueRegular = valueRegular;
    }

}
