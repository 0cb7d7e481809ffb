/*
 * Turns an equality comparison of a traced column with a literal into a single EQ selection
 * condition. The factory registers it under the ComparisonExpression class name. Any other
 * comparison type, operand order or untraceable column yields an empty list.
 */
package com.rallavex.bigmeta.biz.datacoll.visitor.expression;

import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionCondition;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionConditionType;
import com.rallavex.bigmeta.lineage.column.ColumnId;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.ComparisonExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.LiteralExpression;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ComparisonExpressionVisitor implements BaseExpressionVisitor {

    @Override
    public List<SelectionCondition> accept(BaseExpression baseExpression, ExpressionVisitorContext context) {
        // A null context or a foreign expression type returns an empty list rather than throwing.
        if (!(baseExpression instanceof ComparisonExpression) || null == context) {
            return Collections.emptyList();
        }

        ExpressionType expressionType = baseExpression.getExpressionType();
        // Only EQUALS is handled; other comparison types produce no condition.
        if (ExpressionType.EQUALS != expressionType) {
            return Collections.emptyList();
        }
        ComparisonExpression comparisonExpression = (ComparisonExpression) baseExpression;
        SelectionCondition selectionCondition = doEqualsExpressionType(comparisonExpression, context);
        if (null == selectionCondition) {
            return Collections.emptyList();
        }
        // Returns a mutable one-element list; the empty results above are immutable.
        return Lists.newArrayList(selectionCondition);
    }

    @Override
    public String acceptKey() {
        return ComparisonExpression.class.getName();
    }

    private SelectionCondition doEqualsExpressionType(ComparisonExpression comparisonExpression,
                                                      ExpressionVisitorContext context) {
        // Operand order matters: col = '1' yields a condition, while '1' = col and col = other_col
        // yield none.
        if (!(comparisonExpression.getLeft() instanceof IdentifierExpression)) {
            return null;
        }

        if (!(comparisonExpression.getRight() instanceof LiteralExpression)) {
            return null;
        }

        IdentifierExpression identifierExpression = (IdentifierExpression) comparisonExpression.getLeft();
        String columnGuid = getColumnFullGuid(identifierExpression, context);
        if (StringUtils.isBlank(columnGuid)) {
            return null;
        }

        LiteralExpression literalExpression = (LiteralExpression) comparisonExpression.getRight();
        // The condition holds the resolved column id, EQ, and the literal's value as its only
        // value. For example, t.type = '1' gives EQ on the full column guid with values ["1"].
        return new SelectionCondition(new ColumnId(columnGuid), SelectionConditionType.EQ,
                Lists.newArrayList(literalExpression.getValue()));
    }

}
