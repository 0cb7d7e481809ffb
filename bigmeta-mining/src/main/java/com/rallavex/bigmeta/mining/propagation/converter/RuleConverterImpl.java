/*
 * Builds a BasicRule tree from RuleDefinition input, top down: the rule copies scalar fields and
 * converts its expression, the expression maps its logical operator and converts each condition,
 * and each condition maps its threshold and relational operator before convertCondition attaches
 * the fact or constant. Every method returns null for null input, and lists keep their order.
 */
package com.rallavex.bigmeta.mining.propagation.converter;

import com.rallavex.bigmeta.mining.classification.rule.RuleDefinition;
import com.rallavex.bigmeta.mining.propagation.rule.enums.LogicalOperatorEnum;
import com.rallavex.bigmeta.mining.propagation.rule.enums.RelationalOperatorEnum;
import com.rallavex.bigmeta.mining.propagation.rule.model.BasicRule;
import com.rallavex.bigmeta.mining.propagation.rule.model.RelationalNode;
import com.rallavex.bigmeta.mining.propagation.rule.model.SimpleExpressionNode;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class RuleConverterImpl implements RuleConverter {
    @Override
    public BasicRule ruleDefinition2BasicRule(RuleDefinition ruleDefinition) {
        if (ruleDefinition == null) {
            return null;
        }

        BasicRule basicRule = new BasicRule();

        basicRule.setName(ruleDefinition.getRuleName());
        basicRule.setType(ruleDefinition.getType());
        basicRule.setEnable(ruleDefinition.isEnable());
        basicRule.setPriority(ruleDefinition.getPriority());
        basicRule.setExpression(expression2SimpleNode(ruleDefinition.getExpression()));
        basicRule.setDescription(ruleDefinition.getDescription());

        return basicRule;
    }

    @Override
    public SimpleExpressionNode expression2SimpleNode(RuleDefinition.Expression expression) {
        if (expression == null) {
            return null;
        }

        SimpleExpressionNode simpleExpressionNode = new SimpleExpressionNode();

        if (expression.getLogicalType() != null) {
            // Enum.valueOf needs the exact constant name, including case; any other text throws
            // IllegalArgumentException and aborts the whole rule conversion. A null type leaves
            // logicalType unset.
            simpleExpressionNode.setLogicalType(Enum.valueOf(LogicalOperatorEnum.class, expression.getLogicalType()));
        }
        // A null condition list stays null; each element goes through condition2RelationalNode, so
        // a null element becomes a null entry.
        simpleExpressionNode.setRelationalNodeList(conditionListToRelationalNodeList(expression.getRelationalNodeList()));

        return simpleExpressionNode;
    }

    @Override
    public RelationalNode condition2RelationalNode(RuleDefinition.Condition condition) {
        if (condition == null) {
            return null;
        }

        RelationalNode relationalNode = new RelationalNode();

        relationalNode.setThreshold(condition.getValue());
        if (condition.getRelationalType() != null) {
            // The same exact-name rule as the logical type applies here: an unknown relational
            // type throws IllegalArgumentException.
            relationalNode.setRelationalType(Enum.valueOf(RelationalOperatorEnum.class, condition.getRelationalType()));
        }
        // This runs after threshold and operator are set and only adds the ConditionNode; the
        // key's node wins over the constant's when both exist.
        convertCondition(relationalNode, condition);

        return relationalNode;
    }

    @Override
    public List<BasicRule> ruleDefinitionList2BasicRuleList(List<RuleDefinition> ruleDefinitionList) {
        if (ruleDefinitionList == null) {
            return null;
        }

        // Each definition is converted independently and in input order; an empty list yields an
        // empty list.
        List<BasicRule> list = new ArrayList<BasicRule>(ruleDefinitionList.size());
        for (RuleDefinition ruleDefinition : ruleDefinitionList) {
            list.add(ruleDefinition2BasicRule(ruleDefinition));
        }

        return list;
    }

    protected List<RelationalNode> conditionListToRelationalNodeList(List<RuleDefinition.Condition> list) {
        if (list == null) {
            return null;
        }

        List<RelationalNode> list1 = new ArrayList<RelationalNode>(list.size());
        for (RuleDefinition.Condition condition : list) {
            list1.add(condition2RelationalNode(condition));
        }

        return list1;
    }
}
