/*
 * Turns an IN test of a traced column against literal values into one CONTAIN selection condition.
 * The column comes from the value side of the range expression, and the candidate values come from
 * its conditions list. Any non-literal candidate or unresolvable column discards the whole
 * expression.
 */
package com.rallavex.bigmeta.biz.datacoll.visitor.expression;

import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionCondition;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionConditionType;
import com.rallavex.bigmeta.lineage.column.ColumnId;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.ComparisonRangeExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.LiteralExpression;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ComparisonRangeExpressionVisitor implements BaseExpressionVisitor {

    @Override
    public List<SelectionCondition> accept(BaseExpression baseExpression, ExpressionVisitorContext context) {
        if (!(baseExpression instanceof ComparisonRangeExpression) || null == context) {
            return Collections.emptyList();
        }

        ExpressionType expressionType = baseExpression.getExpressionType();
        // Only IN is handled; other range types produce no condition.
        if (ExpressionType.IN != expressionType) {
            return Collections.emptyList();
        }
        ComparisonRangeExpression comparisonRangeExpression = (ComparisonRangeExpression) baseExpression;
        SelectionCondition selectionCondition = doInExpressionType(comparisonRangeExpression, context);
        if (null != selectionCondition) {
            return Lists.newArrayList(selectionCondition);
        }
        return Collections.emptyList();
    }

    @Override
    public String acceptKey() {
        return ComparisonRangeExpression.class.getName();
    }

    private SelectionCondition doInExpressionType(ComparisonRangeExpression comparisonRangeExpression,
                                                  ExpressionVisitorContext context) {
        // The tested side must be a bare identifier, so expressions such as functions over a
        // column are skipped.
        if (!(comparisonRangeExpression.getValue() instanceof IdentifierExpression)) {
            return null;
        }

        IdentifierExpression valueExpress = (IdentifierExpression) comparisonRangeExpression.getValue();
        String columnGuid = getColumnFullGuid(valueExpress, context);
        if (StringUtils.isBlank(columnGuid)) {
            return null;
        }

        List<String> values = Lists.newArrayList();
        boolean legitimate = true;
        // Literal values are collected in source order. The first non-literal stops the scan and
        // voids the condition, so col IN ('a', other_col) gives nothing rather than a partial list
        // of ['a'].
        for (BaseExpression conditionExpress : comparisonRangeExpression.getConditions()) {
            if (!(conditionExpress instanceof LiteralExpression)) {
                legitimate = false;
                break;
            }
            LiteralExpression literalExpression = (LiteralExpression) conditionExpress;
            values.add(literalExpression.getValue());
        }
        if (!legitimate) {
            return null;
        }

        // An empty conditions list still reaches here and yields CONTAIN with an empty value list.
        return new SelectionCondition(new ColumnId(columnGuid), SelectionConditionType.CONTAIN, values);
    }

}
