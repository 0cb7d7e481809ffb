/*
 * Holds the result of parsing a single expression: the expression rule's context and the token
 * stream it was read from. Both are fixed at construction and exposed through getters.
 */
package com.rallavex.bigmeta.parse.build.antlr.expression;

import com.rallavex.bigmeta.base.antlr.expression.gen.ExpressionParser;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;

import org.antlr.v4.runtime.CommonTokenStream;

public class ExpressionParserContext extends BaseParserContext {
    private final ExpressionParser.ExpressionContext expressionContext;
    private final CommonTokenStream tokenStream;

    /**
     * Either argument may be null; buildExpressionAst passes null for the expression context and
     * keeps only the token stream.
     */
    public ExpressionParserContext(ExpressionParser.ExpressionContext expressionContext, CommonTokenStream tokenStream) {
        this.expressionContext = expressionContext;
        this.tokenStream = tokenStream;
    }

    @Override
    public void replace(NodePosition nodePosition, String name) {
        return;
    }

    @Override
    public String getReplacedText() {
        return null;
    }

    public ExpressionParser.ExpressionContext getExpressionContext() {
        return expressionContext;
    }

    public CommonTokenStream getTokenStream() {
        return tokenStream;
    }
}
