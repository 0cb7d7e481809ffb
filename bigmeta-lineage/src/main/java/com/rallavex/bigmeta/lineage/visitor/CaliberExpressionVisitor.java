/*
 * Formats expressions into caliber text and overrides two cases of the base formatter. Subquery
 * expressions get a uniform bracketed form, and identifiers with child-scope origins are resolved
 * through the scope visitor stored in the context. Identifier resolution therefore needs the
 * context's visitor to be set, which CaliberExpressionScopeVisitor.visitProjectScope does before
 * formatting.
 */
package com.rallavex.bigmeta.lineage.visitor;

import com.rallavex.bigmeta.lineage.visitor.context.CaliberExpressionBuildContext;
import com.rallavex.bigmeta.parse.ast.common.BaseColumn;
import com.rallavex.bigmeta.parse.ast.common.BaseTable;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.ScopeExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.visitor.ExpressionFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class CaliberExpressionVisitor extends ExpressionFormatter<CaliberExpressionBuildContext> {

    @Override
    public String visitScopeExpression(ScopeExpression expression, CaliberExpressionBuildContext context) {
        // Normalises the subquery's source text: text already starting with ({ is kept, (select 1)
        // becomes ({select 1}), and unbracketed text such as select 1 becomes (select 1).
        String scopeExpressionStr = expression.getPosition().getText();
        if (scopeExpressionStr.startsWith("({")) {
            return scopeExpressionStr;
        } else if (scopeExpressionStr.startsWith("(")) {
            return "({" + scopeExpressionStr.substring(1, scopeExpressionStr.length() - 1) + "}" + ")";
        } else {
            return "(" + scopeExpressionStr + ")";
        }
    }

    @Override
    public String visitIdentifier(IdentifierExpression expression, CaliberExpressionBuildContext context) {
        // Only identifiers that record which child scopes can supply them are resolved; others
        // fall back to their plain output name.
        if (Objects.nonNull(expression.getExpressionOrigin())
                && Objects.nonNull(expression.getExpressionOrigin().getAliasListInChildScope())) {
            BaseColumn baseColumn = new BaseColumn(expression.getName());
            // An absent prefix becomes an empty table name, which the scope visitor treats as
            // unqualified.
            BaseTable baseTable = new BaseTable(StringUtils.isEmpty(expression.getPrefix()) ? "" : expression.getPrefix());
            baseColumn.setBaseTable(baseTable);
            List<BaseScope> baseScopes = new ArrayList<>(expression.getExpressionOrigin().getAliasListInChildScope().keySet());
            context.setBaseColumn(baseColumn);
            for (BaseScope baseScope : baseScopes) {
                // Children whose alias differs from the prefix are skipped, except joins, which
                // select the matching child themselves. The first non-empty result wins and gets
                // the suffix appended.
                if (StringUtils.isNotEmpty(expression.getPrefix())
                        && !expression.getPrefix().equals(baseScope.getAlias())
                        && !(baseScope instanceof JoinScope)) {
                    continue;
                }
                String caliberExpression = context.getVisitor().visit(baseScope, context);
                if (StringUtils.isNotEmpty(caliberExpression)) {
                    if (StringUtils.isNotEmpty(expression.getSuffix())) {
                        caliberExpression = caliberExpression + expression.getSuffix();
                    }
                    return caliberExpression;
                }
            }
        }
        return expression.getOutputName();
    }
}
