/*
 * The recognition step of a classification config, made of a LogicType together with an attribute
 * rule set and a data rule set. The class only stores the three values, and nothing here combines
 * the two sets using the logic type. Lombok equality and toString compare and print all three
 * fields.
 */
package com.rallavex.bigmeta.controller.web.classification.request.config;

import com.rallavex.bigmeta.mining.classification.loader.LogicType;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class RecognitionCondition {
    private LogicType matchLogicType;
    private RuleSetCondition attributeRuleSet;
    private DataRuleSet dataRuleSet;

    public LogicType getMatchLogicType() {
        return this.matchLogicType;
    }

    public RuleSetCondition getAttributeRuleSet() {
        return this.attributeRuleSet;
    }

    public DataRuleSet getDataRuleSet() {
        return this.dataRuleSet;
    }

    public void setMatchLogicType(LogicType matchLogicType) {
        this.matchLogicType = matchLogicType;
    }

    public void setAttributeRuleSet(RuleSetCondition attributeRuleSet) {
        this.attributeRuleSet = attributeRuleSet;
    }

    public void setDataRuleSet(DataRuleSet dataRuleSet) {
        this.dataRuleSet = dataRuleSet;
    }

}
