/*
 * Renders a caliber expression tree back to text. Each identifier that names one of the context's
 * upstream temporary columns is replaced by the expression the lineage manager builds for that
 * column guid. That call gets a new context built from the current manager, tenant, caches and
 * traveled-column set. Two-argument coalesce calls keep only their first argument, and bracketed
 * scopes are emitted from their raw source text, wrapped as ({...}).
 */
package com.rallavex.bigmeta.biz.caliber.visitor;

import com.rallavex.bigmeta.biz.manager.dto.CaliberCompressContext;
import com.rallavex.bigmeta.lineage.visitor.context.CaliberExpressionBuildContext;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.ScopeExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.CoalesceExpression;
import com.rallavex.bigmeta.parse.ast.visitor.ExpressionFormatter;

import java.util.Locale;
import java.util.Set;

/**
 * 口径表达式压缩，生成的表达式会去掉所有的临时表列guid，都是压实的底层物理表列guid
 *
 */
public class CaliberExpressionCompressFormatter extends
        ExpressionFormatter<CaliberExpressionBuildContext> {

    @Override
    public String visitIdentifier(IdentifierExpression expression, CaliberExpressionBuildContext context) {
        // The context must be a CaliberCompressContext; any other context type fails this cast.
        CaliberCompressContext ctx = (CaliberCompressContext) context;
        Set<String> upstreamTempColumnGuidList = ctx.getUpstreamTempColumnGuidList();
        String curColumnName = expression.getOutputName().toLowerCase(Locale.ROOT);
        String[] split = curColumnName.split("\\.");
        // Only three-part names are shortened, so xas.t_order.department_id becomes
        // t_order.department_id; one- and two-part names are matched as they are.
        if (split.length == 3) {
            //有可能包含库名，比如：xas.xom_materialized_t_order_full.department_id，去掉库名
            curColumnName = split[1] + "." + split[2];
        }
        // Whole-name match on the shortened name, optionally behind a qualifier. The first hit in
        // set iteration order wins.
        for (String upstreamColumnGuid : upstreamTempColumnGuidList) {
            if (upstreamColumnGuid.equals(curColumnName) || upstreamColumnGuid.endsWith("." + curColumnName)) {
                CaliberCompressContext newCtx = new CaliberCompressContext(ctx.getLineageManager(),
                        ctx.getTenantId(),
                        ctx.getCachedCompressesExpression(),
                        ctx.getCachedPhysicalTableGuidSet(),
                        ctx.getCachedTempTableGuidSet(),
                        ctx.getTraveledColumnGuidSet());
                // 递归查找上游字段，拼接表达式，传入traveledColumnList，确保不会出现死循环
                return ctx.getLineageManager().buildCompressCaliberExpressionFromColumnGuid(upstreamColumnGuid, newCtx);
            }
        }
        // With no match, the full lowercased name is returned, including any schema part that was
        // dropped for matching.
        return expression.getOutputName().toLowerCase(Locale.ROOT);
    }

    @Override
    public String visitCoalesceExpression(CoalesceExpression expression, CaliberExpressionBuildContext context) {
        // For example, coalesce(a, 0) renders as just a; other argument counts are formatted by
        // the parent class.
        if (expression.getArguments().size() == 2) {
            //如果coalesce函数有2个参数，以第一个unwrap
            return visit(expression.getArguments().get(0), context);
        }

        return super.visitCoalesceExpression(expression, context);
    }

    @Override
    public String visitScopeExpression(ScopeExpression expression, CaliberExpressionBuildContext context) {
        // Uses the scope's source text instead of visiting its children, so identifiers inside it
        // are not replaced.
        String scopeExpressionStr = expression.getPosition().getText();
        if (scopeExpressionStr.startsWith("({")) {
            //如果括号里还有括号，则直接返回
            return scopeExpressionStr;
        }
        // Drops the first and last characters, so (a + b) becomes ({a + b}); the text must be at
        // least two characters long.
        return "({" + scopeExpressionStr.substring(1, scopeExpressionStr.length() - 1) + "})";
    }
}
