/*
 * Renders a caliber expression tree as text while tracing temporary columns. An identifier that
 * matches a name in the context's temp-column set is recorded as traced. It is then replaced by
 * what the column trace manager returns for that column, called with a new context derived from
 * the current one. Unmatched identifiers keep their lowercased name, and two-argument coalesce
 * keeps only its first argument.
 */
package com.rallavex.bigmeta.biz.caliber.visitor;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.biz.manager.dto.CaliberTraceContext;
import com.rallavex.bigmeta.lineage.visitor.ExpressionFormatter;
import com.rallavex.bigmeta.lineage.visitor.context.CaliberExpressionBuildContext;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.CoalesceExpression;
import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 口径追溯Formatter，遇到临时列时递归追溯上游
 */
public class CaliberTraceFormatter extends
        ExpressionFormatter {
    private static final Logger log = LoggerFactory.getLogger(CaliberTraceFormatter.class);

    @Override
    public String visitIdentifier(IdentifierExpression expression, CaliberExpressionBuildContext context) {
        // The context must be a CaliberTraceContext, or this cast fails.
        CaliberTraceContext ctx = (CaliberTraceContext) context;
        Set<String> tempColumnSet = ctx.getTempColumnSet();
        String curColumnName = expression.getOutputName().toLowerCase(Locale.ROOT);
        String[] split = curColumnName.split("\\.");
        if (split.length == 3) {
            //有可能包含库名，比如：xas.xom_materialized_t_order_full.department_id，去掉库名
            curColumnName = split[1] + "." + split[2];
        }
        // Logs at info level for every identifier visited and serializes the whole temp-column set
        // each time.
        log.info("处理表达式树,当前列名:[{}],临时列集合:[{}]", curColumnName, JSON.toJSONString(tempColumnSet));
        for (String tempColumn : tempColumnSet) {
            // Whole-name match on the shortened name, optionally behind a qualifier. The first temp
            // column that matches is traced, and the rest are ignored.
            if (tempColumn.equals(curColumnName) || tempColumn.endsWith("." + curColumnName)) {
                log.info("因为column:[{}] 是临时列，开始递归", tempColumn);
                //记录追溯到过的临时列
                if (null == ctx.getTracedTempColumnSet()) {
                    ctx.setTracedTempColumnSet(Sets.newHashSet(tempColumn));
                } else {
                    ctx.getTracedTempColumnSet().add(tempColumn);
                }
                // 递归查找上游字段，拼接表达式
                CaliberTraceContext newCtx = new CaliberTraceContext(ctx);
                return ctx.getColumnTraceManager().directCaliberExpression(tempColumn, newCtx);
            }
        }
        // With no match, the full lowercased name is returned, schema part included.
        return expression.getOutputName().toLowerCase(Locale.ROOT);
    }

    @Override
    public String visitCoalesceExpression(CoalesceExpression expression, CaliberExpressionBuildContext context) {
        if (expression.getArguments().size() == 2) {
            //如果coalesce函数有2个参数，以第一个unwrap
            return (String) visit(expression.getArguments().get(0), context);
        }
        return super.visitCoalesceExpression(expression, context);
    }
}
