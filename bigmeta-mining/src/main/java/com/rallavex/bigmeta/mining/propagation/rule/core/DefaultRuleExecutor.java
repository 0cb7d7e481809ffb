/*
 * Evaluates a BasicRule's expression tree directly in Java, without a script engine; disabled
 * rules and rules with no expression give false. A simple expression is a flat list of relational
 * nodes joined by one logical operator. A complex expression is a tree whose leaves hold a
 * relational node and whose inner nodes combine their children. Each relational node resolves its
 * left value from the facts or a constant, then hands it, the operator and the threshold to
 * RulesUtils.evaluateOperator.
 */
package com.rallavex.bigmeta.mining.propagation.rule.core;

import com.rallavex.bigmeta.mining.propagation.rule.api.RuleExecutor;
import com.rallavex.bigmeta.mining.propagation.rule.enums.LogicalOperatorEnum;
import com.rallavex.bigmeta.mining.propagation.rule.enums.RelationalOperatorEnum;
import com.rallavex.bigmeta.mining.propagation.rule.model.BasicRule;
import com.rallavex.bigmeta.mining.propagation.rule.model.ComplexExpressionNode;
import com.rallavex.bigmeta.mining.propagation.rule.model.ConditionNode;
import com.rallavex.bigmeta.mining.propagation.rule.model.ExpressionNode;
import com.rallavex.bigmeta.mining.propagation.rule.model.RelationalNode;
import com.rallavex.bigmeta.mining.propagation.rule.model.SimpleExpressionNode;
import com.rallavex.bigmeta.mining.propagation.rule.utils.RulesUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component("default")
public class DefaultRuleExecutor implements RuleExecutor<BasicRule> {

    @Override
    public String getType() {
        return "default";
    }

    @Override
    public boolean execute(Map<String, Object> facts, BasicRule rule) {
        if (rule == null || !rule.isEnable()) {
            return false;
        }
        ExpressionNode expressionNode = rule.getExpression();
        if (expressionNode == null) {
            return false;
        }
        // Any other node subtype falls through to false.
        if (expressionNode instanceof SimpleExpressionNode) {
            return evalSimpleExprNode((SimpleExpressionNode) expressionNode, facts);
        } else if (expressionNode instanceof ComplexExpressionNode) {
            return this.evalComplexExprNode((ComplexExpressionNode) expressionNode, facts);
        }
        return false;
    }

    /**
     * evaluate {@link SimpleExpressionNode}
     * @param exprNode root node
     * @param facts facts
     * @return result
     */
    private boolean evalSimpleExprNode(SimpleExpressionNode exprNode, Map<String, Object> facts) {
        LogicalOperatorEnum logicalType = exprNode.getLogicalType();
        List<RelationalNode> relationalNodeList = exprNode.getRelationalNodeList();
        if (CollectionUtils.isEmpty(relationalNodeList)) {
            return false;
        }
        boolean value = true;
        // Results combine left to right with short-circuiting. Under AND, nodes [true, false,
        // true] stop at the second and return false; under OR, [false, true] stops at the second
        // and returns true. With any other logical type, including null, every node is evaluated
        // and the last result is returned.
        for (RelationalNode relationalNode : relationalNodeList) {
            value = evaluateRelationalNode(relationalNode, facts);
            // and operator failure is short-circuit
            if (logicalType == LogicalOperatorEnum.AND && !value) {
                return false;
            }
            // or operator success is short-circuit
            if (logicalType == LogicalOperatorEnum.OR && value) {
                return true;
            }
        }
        return value;
    }

    /**
     * eval {@link ComplexExpressionNode} recursively
     * @param complexNode parent Node
     * @param facts facts
     * @return result
     */
    private boolean evalComplexExprNode(ComplexExpressionNode complexNode, Map<String, Object> facts) {
        if (complexNode == null) {
            return false;
        }
        // A relational node makes this a leaf, so its children and logical type are ignored.
        RelationalNode relationalNode = complexNode.getRelationalNode();
        if (relationalNode != null) {
            return evaluateRelationalNode(relationalNode, facts);
        }
        LogicalOperatorEnum logicType = complexNode.getLogicalType();
        // A missing logical type defaults to AND.
        if (logicType == null) {
            logicType = LogicalOperatorEnum.AND;
        }
        List<ComplexExpressionNode> children = complexNode.getChildren();
        if (CollectionUtils.isEmpty(children)) {
            return false;
        }
        boolean res = true;
        // Same short-circuiting as the simple case, but recursive. An AND parent with children
        // [leaf true, OR(leaf false, leaf true)] evaluates the OR subtree to true and returns
        // true.
        for (ComplexExpressionNode node : children) {
            res = this.evalComplexExprNode(node, facts);
            if (!res && logicType == LogicalOperatorEnum.AND) {
                return false;
            }
            if (res && logicType == LogicalOperatorEnum.OR) {
                return true;
            }
        }
        return res;
    }

    /**
     * evaluate the nodes
     * @param relationalNode relational Node
     * @param facts facts
     * @return result
     */
    private boolean evaluateRelationalNode(RelationalNode relationalNode, Map<String, Object> facts) {
        RelationalOperatorEnum relationalType = relationalNode.getRelationalType();
        ConditionNode conditionNode = relationalNode.getConditionNode();
        Object leftValue = conditionNode.getConstantValue();
        // A non-blank fact name overrides the constant, so a fact absent from the map gives a null
        // left value rather than the constant.
        if (StringUtils.isNotBlank(conditionNode.getFactName())) {
            leftValue = facts.get(conditionNode.getFactName());
        }
        Object rightValue = relationalNode.getThreshold();
        return RulesUtils.evaluateOperator(leftValue, relationalType, rightValue);
    }

}
