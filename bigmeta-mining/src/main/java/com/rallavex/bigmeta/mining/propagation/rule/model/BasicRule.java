/*
 * Turns a rule's expression tree into a single text expression, and holds the rule's name,
 * priority, type, enabled flag and description as plain properties. buildExpr chooses a path by
 * node kind. A SimpleExpressionNode joins a flat list of relations with one logical operator. A
 * ComplexExpressionNode recurses through its children and wraps each joined group in parentheses.
 * Each relation becomes "left operator right", where convert2NodePair picks the left text and
 * wrapperValue turns values into literal text.
 */
package com.rallavex.bigmeta.mining.propagation.rule.model;

import com.rallavex.bigmeta.mining.propagation.rule.api.Rule;
import com.rallavex.bigmeta.mining.propagation.rule.enums.LogicalOperatorEnum;
import com.rallavex.bigmeta.mining.propagation.rule.enums.RelationalOperatorEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class BasicRule implements Rule {

    private String name;
    private int priority;
    private boolean isEnable;
    private String type;
    private ExpressionNode expression;
    private String description;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * A null, empty or whitespace-only type is reported as "default", so callers never get a blank
     * type back.
     */
    @Override
    public String getType() {
        if(StringUtils.isBlank(type)) {
            return "default";
        }
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    @Override
    public String buildExpr() {
        // Returns null when no expression is set, and also for any ExpressionNode implementation
        // other than the two handled below.
        ExpressionNode exprNode = getExpression();
        if(exprNode == null) {
            return null;
        }

        if(exprNode instanceof SimpleExpressionNode) {
            return buildSimpleExpr((SimpleExpressionNode) exprNode);
        } else if (exprNode instanceof ComplexExpressionNode) {
            return buildComplexExpr((ComplexExpressionNode) exprNode);
        }

        return null;
    }

    private String buildSimpleExpr(SimpleExpressionNode simpleNode) {
        LogicalOperatorEnum logicalOperatorEnum = simpleNode.getLogicalType();
        // A null logical operator leaves this empty, so several relations would be separated by
        // two spaces and no operator.
        String logicType = "";
        if(logicalOperatorEnum != null) {
            logicType = logicalOperatorEnum.getOperation();
        }

        List<RelationalNode> relationalNodeList = simpleNode.getRelationalNodeList();
        // A null or empty list yields an empty string, not null.
        if(CollectionUtils.isEmpty(relationalNodeList)) {
            return "";
        }

        List<String> exprList = new ArrayList<String>(relationalNodeList.size());
        for (RelationalNode relationalNode : relationalNodeList) {
            String expr = buildRelationExpr(relationalNode);
            // Blank relation texts are dropped so no dangling operator appears. For example, `a >
            // 1` and `b == "x"` under AND give `a > 1 && b == "x"`, with no surrounding
            // parentheses.
            if(StringUtils.isNotBlank(expr)) {
                exprList.add(expr);
            }
        }

        return StringUtils.join(exprList, " " + logicType + " ");
    }

    /**
     * Returns null for a null node, which the callers' blank checks then drop. A null value from
     * wrapperValue prints as the text null through String.format.
     */
    protected String buildRelationExpr(RelationalNode relationalNode) {
        if(relationalNode == null) {
            return null;
        }

        RelationalOperatorEnum relationalOperator = relationalNode.getRelationalType();
        BasicRule.NodePair nodePair = convert2NodePair(relationalNode);
        return String.format("%s %s %s", nodePair.leftSide, relationalOperator.getOperation(), nodePair.rightSide);
    }

    /**
     * A non-null constant wins over the fact name and is wrapped as a literal, while the fact name
     * goes in unquoted. For example, constant 5, threshold 3 and GREATER_THAN give `5 > 3`, and
     * fact size with threshold "big" and EQUALS give `size == "big"`.
     */
    protected BasicRule.NodePair convert2NodePair(RelationalNode relationalNode) {
        ConditionNode conditionNode = relationalNode.getConditionNode();
        Object value = relationalNode.getThreshold();

        String leftSide = conditionNode.getFactName();
        Object object = conditionNode.getConstantValue();
        if(object != null) {
            leftSide = wrapperValue(object);
        }

        String rightSide = wrapperValue(value);
        return new NodePair(leftSide, rightSide);
    }

    private String buildComplexExpr(ComplexExpressionNode complexNode) {
        LogicalOperatorEnum logicalOperatorEnum = complexNode.getLogicalType();
        String logicType = "";
        if(logicalOperatorEnum != null) {
            logicType = logicalOperatorEnum.getOperation();
        }

        List<ComplexExpressionNode> children = complexNode.getChildren();
        // A node without children is a leaf: it renders only its relation, without parentheses,
        // and its logical type is ignored. A node with children ignores its own relational node.
        if(CollectionUtils.isEmpty(children)) {
            return buildRelationExpr(complexNode.getRelationalNode());
        }

        List<String> exprList = new ArrayList<String>(children.size());
        for (ComplexExpressionNode node : children) {
            String expr = buildComplexExpr(node);
            if(StringUtils.isNotBlank(expr)) {
                exprList.add(expr);
            }
        }

        String multiExpr = StringUtils.join(exprList, " " + logicType + " ");
        // Every inner node is parenthesized, so leaves a > 1 and b < 2 under OR give (a > 1 || b <
        // 2), and nesting that beside c == 3 under AND gives ((a > 1 || b < 2) && c == 3).
        return String.format("(%s)", multiExpr);
    }


    protected String wrapperValue(Object value) {
        if(value == null) {
            return null;
        }
        if(value instanceof String) {
            // Backslashes are doubled before quotes are escaped; in the other order the backslash
            // added for each quote would be doubled too. For example, a"b\c becomes "a\"b\\c".
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        } else if (value instanceof Character) {
            // Characters get single quotes and no escaping.
            return "'" + value + "'";
        } else if (value instanceof Collection) {
            // Elements are wrapped recursively, so a list of "x" and 2 becomes [ "x", 2 ]. A null
            // element comes back as null and is joined as an empty slot.
            Collection<?> collection = (Collection<?>)value;
            List<String> itemList = new ArrayList<String>(collection.size());
            for(Object obj : collection) {
                itemList.add(wrapperValue(obj));
            }
            return String.format("[ %s ]", StringUtils.join(itemList, ", "));
        }

        // Numbers, booleans, enums and other objects use their toString text unquoted.
        return String.valueOf(value);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public ExpressionNode getExpression() {
        return expression;
    }

    public void setExpression(ExpressionNode expression) {
        this.expression = expression;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Holds the already wrapped left and right text of one relation.
     */
    public static class NodePair {
        /**
         * Read directly by buildRelationExpr, which formats them with String.format.
         */
        protected String leftSide;

        protected String rightSide;

        public NodePair(String leftSide, String rightSide) {
            this.leftSide = leftSide;
            this.rightSide = rightSide;
        }

        public String getLeftSide() {
            return leftSide;
        }

        public void setLeftSide(String leftSide) {
            this.leftSide = leftSide;
        }

        public String getRightSide() {
            return rightSide;
        }

        public void setRightSide(String rightSide) {
            this.rightSide = rightSide;
        }
    }
}
