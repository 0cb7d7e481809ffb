/*
 * Walks an expression tree only to gather identifier names into the caller's set; the text it
 * returns is a placeholder.
 */
package com.rallavex.bigmeta.biz.caliber.visitor;

import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.visitor.ExpressionFormatter;

import java.util.Set;

/**
 * 压实语法树标词访问者，仅收集标词到context中
 *
 */
public class CompressExpressionIdentifierCounter extends ExpressionFormatter<Set<String>> {
    private static final String VOID_NPE = "";

    @Override
    public String visitIdentifier(IdentifierExpression expression, Set<String> context) {
        // Uses getName rather than the output name, and the set collapses repeated names.
        context.add(expression.getName());
        return VOID_NPE;
    }

}
