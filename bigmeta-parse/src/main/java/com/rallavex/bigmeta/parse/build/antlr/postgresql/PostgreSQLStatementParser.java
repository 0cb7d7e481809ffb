/*
 * Parses SQL with the generated PostgreSQL ANTLR lexer and parser, and is registered under the
 * ANTLR parser type for the POSTGRESQL and GAUSS dialect names. buildAstContext does a full parse
 * and hands the tree to PostgreSQLAntlrNodeVisitor to fill a PostgreSQLParserContext.
 * buildExpressionAst parses a lone expression, and snoopSql runs a lighter walk with
 * PostgreSQLAntlrNodeListener to produce a SnoopContext. Each call builds its own lexer, token
 * stream and parser, and each of these parsers gets an AntlrErrorStrategy.
 */
package com.rallavex.bigmeta.parse.build.antlr.postgresql;

import com.rallavex.bigmeta.base.antlr.postgresql.gen.PostgreSQLLexer;
import com.rallavex.bigmeta.base.antlr.postgresql.gen.PostgreSQLParser;
import com.rallavex.bigmeta.parse.annotations.SqlDialectType;
import com.rallavex.bigmeta.parse.annotations.SqlParserType;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.build.ISqlStatementParser;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.build.context.SnoopContext;
import com.rallavex.bigmeta.parse.exception.AntlrErrorStrategy;
import com.rallavex.bigmeta.parse.meta.IMetaFetcher;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.parse.util.LogUtils;
import com.rallavex.bigmeta.parse.util.SqlUtils;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CodePointCharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * implements of ISqlStatementParser
 */
@SqlParserType(value = "ANTLR")
@SqlDialectType(value = {"POSTGRESQL", "GAUSS"})
public class PostgreSQLStatementParser implements ISqlStatementParser {

    private final IMetaFetcher metaFetcher;

    public PostgreSQLStatementParser(IMetaFetcher metaFetcher) {
        this.metaFetcher = metaFetcher;
    }

    @Override
    public BaseParserContext doParse(String sql, ParserOptions parserOptions) throws Exception {
        return buildAstContext(sql, parserOptions);
    }

    @Override
    public BaseParserContext buildAstContext(String sql, ParserOptions parserOptions) {
        long start = System.currentTimeMillis();
        CodePointCharStream codePointCharStream = CharStreams.fromString(sql);
        PostgreSQLLexer lexer = new PostgreSQLLexer(codePointCharStream);
        CommonTokenStream tokenStream = new CommonTokenStream(lexer);
        PostgreSQLParser parser = new PostgreSQLParser(tokenStream);

        parser.setErrorHandler(new AntlrErrorStrategy());
        // parser.root() runs the parse here; tokens are lexed on demand as the parser reads them,
        // so the first timing covers both lexing and parsing.
        PostgreSQLParserContext context = new PostgreSQLParserContext(parser.root(), tokenStream);
        context.setParserOptions(parserOptions);
        long end = System.currentTimeMillis();
        LogUtils.cost("[ANTLR] antlr lexer, parser cost: " + (end - start) + " ms");
        // doExtract runs after the options are set on the context and fills the context that is
        // then returned; the second timing covers only this step.
        new PostgreSQLAntlrNodeVisitor(context, metaFetcher, parserOptions).doExtract();
        LogUtils.cost("[ANTLR] antlr baseScope build cost: " + (System.currentTimeMillis() - end) + " ms");
        return context;
    }

    /**
     * Build expression AST in antlr way
     * return Single Expression
     *
     * @param expression expression
     * @return BaseExpression
     */
    public static BaseExpression buildExpressionAst(String expression) {
        CodePointCharStream codePointCharStream = CharStreams.fromString(expression);
        PostgreSQLLexer lexer = new PostgreSQLLexer(codePointCharStream);
        CommonTokenStream tokenStream = new CommonTokenStream(lexer);
        PostgreSQLParser parser = new PostgreSQLParser(tokenStream);
        parser.setErrorHandler(new AntlrErrorStrategy());
        // Parses from the a_expr rule instead of root, with no root context and no meta fetcher.
        // The cast throws ClassCastException if the visitor returns something that is not a
        // BaseExpression.
        return (BaseExpression) new PostgreSQLAntlrNodeVisitor(
                new PostgreSQLParserContext(null, tokenStream),
                null, ParserOptions.builder().build()
        ).visit(parser.a_expr());
    }

    @Override
    public com.rallavex.bigmeta.parse.enums.SqlParserType getParserType() {
        return com.rallavex.bigmeta.parse.enums.SqlParserType.ANTLR;
    }

    @Override
    public SnoopContext snoopSql(String sql, Boolean isCaseSensitive) {
        // The id only tags the log line.
        String sqlId = SqlUtils.genSqlId(sql);
        long start = System.currentTimeMillis();
        CodePointCharStream codePointCharStream = CharStreams.fromString(sql);
        PostgreSQLLexer lexer = new PostgreSQLLexer(codePointCharStream);
        CommonTokenStream tokenStream = new CommonTokenStream(lexer);
        PostgreSQLParser parser = new PostgreSQLParser(tokenStream);
        parser.setErrorHandler(new AntlrErrorStrategy());
        SnoopContext snoopContext = new SnoopContext(sql);
        PostgreSQLAntlrNodeListener listener = new PostgreSQLAntlrNodeListener(snoopContext, isCaseSensitive, tokenStream);
        // The walk calls the listener's enter methods in pre-order, and all results land in
        // snoopContext; no visitor or metadata lookup is involved.
        ParseTreeWalker.DEFAULT.walk(listener, parser.root());
        LogUtils.antlrSnoop("[ANTLR SNOOP] walker snoop cost: " + (System.currentTimeMillis() - start) + " ms", sqlId);

        return snoopContext;
    }

    /**
     * 清理 dfa 缓存
     */
    public static void clearDFA() {
        // The small input is never parsed; the parser exists only to reach its interpreter. Its
        // DFA cache is shared by all instances of the generated parser class, so clearing it
        // affects every PostgreSQLParser.
        CodePointCharStream input = CharStreams.fromString("SELECT 1");
        PostgreSQLLexer lexer = new PostgreSQLLexer(input);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        PostgreSQLParser parser = new PostgreSQLParser(tokens);
        parser.getInterpreter().clearDFA();
    }
}
