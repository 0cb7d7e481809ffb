/*
 * Parses a standalone expression string into an expression AST. buildExpressionAst lexes the text
 * through a CaseInsensitiveStream wrapper and parses the expression rule under the shared error
 * strategy. It then hands the tree to ExpressionAntlrNodeVisitor and casts the result to
 * BaseExpression. doParse delegates to buildAstContext, and the parser reports itself as the ANTLR
 * type.
 */
package com.rallavex.bigmeta.parse.build.antlr.expression;

import com.rallavex.bigmeta.base.antlr.expression.gen.ExpressionLexer;
import com.rallavex.bigmeta.base.antlr.expression.gen.ExpressionParser;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.build.ISqlStatementParser;
import com.rallavex.bigmeta.parse.build.antlr.CaseInsensitiveStream;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.build.context.SnoopContext;
import com.rallavex.bigmeta.parse.enums.SqlParserType;
import com.rallavex.bigmeta.parse.exception.AntlrErrorStrategy;
import com.rallavex.bigmeta.parse.model.ParserOptions;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;

public class ExpressionAntlrSqlStatementParser implements ISqlStatementParser {
    @Override
    public BaseParserContext doParse(String expression, ParserOptions parserOptions) throws Exception {
        return buildAstContext(expression, parserOptions);
    }

    @Override
    public BaseParserContext buildAstContext(String expression, ParserOptions parserOptions) {
        return null;
    }

    /**
     * Static, so callers need no parser instance; every call builds its own lexer, token stream
     * and parser.
     */
    public static BaseExpression buildExpressionAst(String expression) {
        // The code-point stream is wrapped before the lexer reads it, unlike the Hive path in this
        // module, which lexes the raw stream.
        ExpressionLexer lexer = new ExpressionLexer(new CaseInsensitiveStream(CharStreams.fromString(expression)));
        CommonTokenStream tokenStream = new CommonTokenStream(lexer);
        ExpressionParser parser = new ExpressionParser(tokenStream);
        // Must be installed before parser.expression() runs, because the parse itself happens
        // inside that call.
        parser.setErrorHandler(new AntlrErrorStrategy());
        // The context carries the token stream but no parse tree, and the options are defaults.
        // The visitor's result is cast, so a visitor that returns a non-BaseExpression node throws
        // ClassCastException here.
        return (BaseExpression)new ExpressionAntlrNodeVisitor(new ExpressionParserContext(null, tokenStream), ParserOptions.builder().build()).visit(parser.expression());
    }

    @Override
    public SqlParserType getParserType() {
        return SqlParserType.ANTLR;
    }

    @Override
    public SnoopContext snoopSql(String sql, Boolean isCaseSensitive) {
        return null;
    }
}
