/*
 * A group of RuleCondition entries under one LogicType, serving as the pre-recognition, attribute
 * and value rule sets. The rules list is held by reference, not copied.
 */
package com.rallavex.bigmeta.controller.web.classification.request.config;

import com.rallavex.bigmeta.mining.classification.loader.LogicType;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;

@EqualsAndHashCode
@ToString
public class RuleSetCondition {
    private LogicType matchLogicType;
    private List<RuleCondition> rules;

    public LogicType getMatchLogicType() {
        return this.matchLogicType;
    }

    public List<RuleCondition> getRules() {
        return this.rules;
    }

    public void setMatchLogicType(LogicType matchLogicType) {
        this.matchLogicType = matchLogicType;
    }

    public void setRules(List<RuleCondition> rules) {
        this.rules = rules;
    }

}
