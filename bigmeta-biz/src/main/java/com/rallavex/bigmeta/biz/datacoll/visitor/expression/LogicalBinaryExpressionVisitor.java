/*
 * Flattens AND and OR trees into one list of selection conditions by sending each operand back
 * through the factory, so nested logical expressions are walked recursively. Conditions from the
 * left operand come before those from the right. Operands the factory cannot handle add nothing.
 */
package com.rallavex.bigmeta.biz.datacoll.visitor.expression;

import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionCondition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.LogicalBinaryExpression;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class LogicalBinaryExpressionVisitor implements BaseExpressionVisitor {

    /**
     * Set at construction by the factory itself and used for every operand dispatch.
     */
    private final ExpressionVisitorFactory expressionVisitorFactory;

    public LogicalBinaryExpressionVisitor(ExpressionVisitorFactory expressionVisitorFactory) {
        this.expressionVisitorFactory = expressionVisitorFactory;
    }

    @Override
    public List<SelectionCondition> accept(BaseExpression baseExpression, ExpressionVisitorContext context) {
        if (!(baseExpression instanceof LogicalBinaryExpression)) {
            return Collections.emptyList();
        }

        ExpressionType expressionType = baseExpression.getExpressionType();
        // AND and OR take the same path, so the conditions of both operands are gathered the same
        // way; other logical types yield an empty list.
        if (ExpressionType.AND != expressionType && ExpressionType.OR != expressionType) {
            return Collections.emptyList();
        }
        LogicalBinaryExpression logicalBinaryExpression = (LogicalBinaryExpression) baseExpression;
        return doAndExpressionType(logicalBinaryExpression, context);
    }

    @Override
    public String acceptKey() {
        return LogicalBinaryExpression.class.getName();
    }

    private List<SelectionCondition> doAndExpressionType(LogicalBinaryExpression logicalBinaryExpression,
                                                         ExpressionVisitorContext context) {
        List<SelectionCondition> selectionConditionList = Lists.newArrayList();
        BaseExpression leftExpression = logicalBinaryExpression.getLeft();
        // A null context is not checked here, but the factory returns an empty list for it, so
        // both sides then add nothing.
        List<SelectionCondition> leftSelectionConditionList = expressionVisitorFactory.accept(leftExpression, context);
        if (CollectionUtils.isNotEmpty(leftSelectionConditionList)) {
            selectionConditionList.addAll(leftSelectionConditionList);
        }

        BaseExpression rightExpression = logicalBinaryExpression.getRight();
        List<SelectionCondition> rightSelectionConditionList = expressionVisitorFactory.accept(rightExpression,
                context);
        if (CollectionUtils.isNotEmpty(rightSelectionConditionList)) {
            selectionConditionList.addAll(rightSelectionConditionList);
        }

        // For a = '1' AND b IN ('x','y') the result is [EQ on a, CONTAIN on b]. If neither side
        // yields conditions, the list is empty but mutable.
        return selectionConditionList;
    }
}
