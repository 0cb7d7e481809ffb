/*
 * Declares MapStruct mappings from rule definitions into the propagation rule tree. A
 * RuleDefinition becomes a BasicRule named from ruleName, its Expression becomes a
 * SimpleExpressionNode, and each Condition becomes a RelationalNode with value as threshold. An
 * AfterMapping hook then attaches a ConditionNode holding the condition's constant or fact key.
 */
package com.rallavex.bigmeta.mining.propagation.converter;

import com.rallavex.bigmeta.mining.classification.rule.RuleDefinition;
import com.rallavex.bigmeta.mining.propagation.rule.model.BasicRule;
import com.rallavex.bigmeta.mining.propagation.rule.model.ConditionNode;
import com.rallavex.bigmeta.mining.propagation.rule.model.RelationalNode;
import com.rallavex.bigmeta.mining.propagation.rule.model.SimpleExpressionNode;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;

@Mapper(componentModel = "spring")
public interface RuleConverter {

    @Mapping(target = "name" ,source = "ruleName")
    BasicRule ruleDefinition2BasicRule(RuleDefinition ruleDefinition);

    SimpleExpressionNode expression2SimpleNode(RuleDefinition.Expression expression);
    @Mapping(target = "threshold", source = "value")
    RelationalNode condition2RelationalNode(RuleDefinition.Condition condition);

    List<BasicRule> ruleDefinitionList2BasicRuleList(List<RuleDefinition> ruleDefinitionList);

    @AfterMapping
    default void convertCondition(@MappingTarget RelationalNode relationalNode, RuleDefinition.Condition condition){
        String key = condition.getKey();
        Object constantValue = condition.getConstantValue();
        if(constantValue != null){
            ConditionNode conditionNode = new ConditionNode();
            conditionNode.setConstantValue(constantValue);
            relationalNode.setConditionNode(conditionNode);
        }
        // This check runs second, so when both are present the key's node replaces the constant's;
        // for example, constantValue 5 with key "rows" ends with factName "rows" and no constant.
        // If neither is present, no node is set.
        if(StringUtils.isNotBlank(key)){
            ConditionNode conditionNode = new ConditionNode();
            conditionNode.setFactName(key);
            relationalNode.setConditionNode(conditionNode);
        }
    }
}
