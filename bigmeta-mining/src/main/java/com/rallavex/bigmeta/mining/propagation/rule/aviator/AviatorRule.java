/*
 * Turns a rule's expression tree into an Aviator script string and caches it. Relational nodes
 * whose operator is in a fixed set become calls to RulesUtils.execute with the operation name and
 * both sides. Other operators, and all other rendering, fall back to the inherited builder.
 * Collection values are rendered as nested seq.list(...) calls.
 */
package com.rallavex.bigmeta.mining.propagation.rule.aviator;

import com.rallavex.bigmeta.mining.propagation.rule.enums.RelationalOperatorEnum;
import com.rallavex.bigmeta.mining.propagation.rule.model.BasicRule;
import com.rallavex.bigmeta.mining.propagation.rule.model.RelationalNode;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class AviatorRule extends BasicRule {

    /**
     * Adding an operator here makes its rule text call RulesUtils.execute with that operator's
     * operation name instead of using the parent's rendering.
     */
    private static final Set<RelationalOperatorEnum> OPERATOR_SET = Sets.newHashSet();

    static {
        OPERATOR_SET.add(RelationalOperatorEnum.CONTAINS);
        OPERATOR_SET.add(RelationalOperatorEnum.NOT_CONTAINS);
        OPERATOR_SET.add(RelationalOperatorEnum.ONLY_CONTAINS);
        OPERATOR_SET.add(RelationalOperatorEnum.MATCHES);
        OPERATOR_SET.add(RelationalOperatorEnum.START_WITH);
        OPERATOR_SET.add(RelationalOperatorEnum.END_WITH);
        OPERATOR_SET.add(RelationalOperatorEnum.IN);
        OPERATOR_SET.add(RelationalOperatorEnum.ALL_IN);
    }

    private String expressionStr;

    /**
     * Builds lazily via the inherited buildExpr, and returns a stored non-blank string as is.
     * Later changes to the rule's nodes therefore do not change it, and a blank result is rebuilt
     * on every call.
     */
    public String getExpressionStr() {
        if (StringUtils.isBlank(this.expressionStr)) {
            this.expressionStr = this.buildExpr();
        }
        return expressionStr;
    }

    @Override
    protected String buildRelationExpr(RelationalNode relationalNode) {
        RelationalOperatorEnum relationalType = relationalNode.getRelationalType();
        if (OPERATOR_SET.contains(relationalType)) {
            return this.buildOperatorExpr(relationalNode);
        } else {
            return super.buildRelationExpr(relationalNode);
        }
    }

    @Override
    protected String wrapperValue(Object value) {
        if (value == null) {
            return null;
        }
        // Each element is wrapped recursively, so a list of two strings becomes seq.list(a, b)
        // with each item rendered by the parent, and a nested list becomes a nested seq.list.
        if (value instanceof Collection) {
            Collection<?> collection = (Collection<?>) value;
            List<String> itemList = new ArrayList<>(collection.size());
            for (Object obj : collection) {
                itemList.add(wrapperValue(obj));
            }
            return String.format("seq.list(%s)", StringUtils.join(itemList, ", "));
        }
        return super.wrapperValue(value);
    }

    /**
     * relation oper as method to calculate, as a call of
     * {@code RulesUtils.execute(operation, leftSide, rightSide)}.
     * @param relationalNode relation Node
     * @return the expression
     */
    private String buildOperatorExpr(RelationalNode relationalNode) {
        if (relationalNode == null) {
            return null;
        }
        RelationalOperatorEnum relationalOperator = relationalNode.getRelationalType();
        // Sides come from the inherited convert2NodePair, giving text like
        // RulesUtils.execute("op", left, right) with the operation name quoted as a string
        // literal.
        NodePair nodePair = this.convert2NodePair(relationalNode);
        // relationalOperator invoke in RulesUtils
        return String.format("RulesUtils.execute(\"%s\", %s, %s)",
                relationalOperator.getOperation(), nodePair.getLeftSide(), nodePair.getRightSide());
    }

    @Override
    public String getType() {
        return "aviator";
    }
}
