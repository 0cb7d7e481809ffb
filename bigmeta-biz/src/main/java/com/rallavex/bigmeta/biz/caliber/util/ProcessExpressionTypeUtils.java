/*
 * Classifies a processing expression by parsing it into a syntax tree: a lone column reference is
 * a direct mapping, otherwise the distinct identifier names are gathered and more than one makes
 * it complex, while one or none makes it simple.
 */
package com.rallavex.bigmeta.biz.caliber.util;

import com.rallavex.bigmeta.biz.caliber.visitor.CompressExpressionIdentifierCounter;
import com.rallavex.bigmeta.biz.enums.ProcessTypeEnum;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.build.antlr.expression.ExpressionAntlrSqlStatementParser;

import java.util.HashSet;

/**
 * 加工字段，加工表达式类型工具类
 *
 */
public class ProcessExpressionTypeUtils {

    private static final CompressExpressionIdentifierCounter IDENTIFIER_COUNTER = new CompressExpressionIdentifierCounter();

    public static String getProcessExpressionType(String processExpression) {
        BaseExpression baseExpression = ExpressionAntlrSqlStatementParser.buildExpressionAst(processExpression);
        //单个列名，直接映射
        if (baseExpression instanceof IdentifierExpression) {
            return ProcessTypeEnum.DIRECT.getCode();
        }
        //表达式收集所有列名
        HashSet<String> columnNameSet = new HashSet<>();
        // The visitor's return value is ignored; only the names gathered into this per-call set
        // decide the type.
        IDENTIFIER_COUNTER.visit(baseExpression, columnNameSet);
        // For example, a + 1 gives {a}, so it is simple; a + b is complex; and 1 + 2 gives an
        // empty set, so it is simple.
        return columnNameSet.size() > 1 ? ProcessTypeEnum.COMPLEX.getCode() : ProcessTypeEnum.SIMPLE.getCode();
    }
}
