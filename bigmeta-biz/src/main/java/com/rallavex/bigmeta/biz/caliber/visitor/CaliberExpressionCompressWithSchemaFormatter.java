/*
 * Renders a caliber expression tree to text for the schema-aware compression path. An identifier
 * that matches a guid in the context's set of upstream columns to compress is replaced by the
 * expression the lineage manager builds for that guid; all other identifiers keep their lowercased
 * name. Each such call gets a new context built from the manager, tenant, expression cache,
 * traveled-column set and schema prefixes. Two-argument coalesce keeps only its first argument,
 * and scopes are emitted from their raw source text, wrapped as ({...}).
 */
package com.rallavex.bigmeta.biz.caliber.visitor;

import com.rallavex.bigmeta.biz.manager.dto.CaliberCompressWithSchemaPrefixContext;
import com.rallavex.bigmeta.lineage.visitor.context.CaliberExpressionBuildContext;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.ScopeExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.CoalesceExpression;
import com.rallavex.bigmeta.parse.ast.visitor.ExpressionFormatter;

import java.util.Locale;
import java.util.Set;

public class CaliberExpressionCompressWithSchemaFormatter extends
        ExpressionFormatter<CaliberExpressionBuildContext> {


    @Override
    public String visitIdentifier(IdentifierExpression expression, CaliberExpressionBuildContext context) {
        // Requires a CaliberCompressWithSchemaPrefixContext; any other context type fails the
        // cast.
        CaliberCompressWithSchemaPrefixContext ctx = (CaliberCompressWithSchemaPrefixContext) context;
        Set<String> needCompressedUpstreamColumnGuidList = ctx.getNeedCompressedUpstreamColumnGuidList();
        // Three-part names lose their first segment before matching, so a schema prefix never
        // takes part in the name match.
        String curColumnName = expression.getOutputName().toLowerCase(Locale.ROOT);
        String[] split = curColumnName.split("\\.");
        if (split.length == 3) {
            //有可能包含库名，比如：xas.xom_materialized_t_order_full.department_id，去掉库名
            curColumnName = split[1] + "." + split[2];
        }
        // Whole-name match against each guid. The first guid in iteration order that ends with the
        // name decides the recursion.
        for (String upstreamColumnGuid : needCompressedUpstreamColumnGuidList) {
            if (upstreamColumnGuid.equals(curColumnName) || upstreamColumnGuid.endsWith("." + curColumnName)) {
                // Unlike the plain compress context, this one carries the schema prefixes instead
                // of the physical and temporary table caches.
                CaliberCompressWithSchemaPrefixContext newCtx = new CaliberCompressWithSchemaPrefixContext(ctx.getLineageManager(),
                        ctx.getTenantId(),
                        ctx.getCachedCompressesExpression(),
                        ctx.getTraveledColumnGuidSet(),
                        ctx.getSchemaPrefixes());
                // 递归查找上游字段，拼接表达式，传入traveledColumnList，确保不会出现死循环
                return ctx.getLineageManager()
                        .buildCompressCaliberExpressionFromColumnGuidWithSchema(upstreamColumnGuid, newCtx);
            }
        }
        // Falls back to the full lowercased name, schema part included, when no guid matches.
        return expression.getOutputName().toLowerCase(Locale.ROOT);
    }

    @Override
    public String visitCoalesceExpression(CoalesceExpression expression, CaliberExpressionBuildContext context) {
        // Only exactly two arguments trigger the unwrap; coalesce(a, b, 0) is formatted whole by
        // the parent class.
        if (expression.getArguments().size() == 2) {
            //如果coalesce函数有2个参数，以第一个unwrap
            return visit(expression.getArguments().get(0), context);
        }
        return super.visitCoalesceExpression(expression, context);
    }

    @Override
    public String visitScopeExpression(ScopeExpression expression, CaliberExpressionBuildContext context) {
        // Scope contents are not visited, so identifiers inside them are left as written.
        String scopeExpressionStr = expression.getPosition().getText();
        if (scopeExpressionStr.startsWith("({")) {
            //如果括号里还有括号，则直接返回
            return scopeExpressionStr;
        }
        // For example, the source text (x * 2) becomes ({x * 2}).
        return "({" + scopeExpressionStr.substring(1, scopeExpressionStr.length() - 1) + "})";
    }
}
