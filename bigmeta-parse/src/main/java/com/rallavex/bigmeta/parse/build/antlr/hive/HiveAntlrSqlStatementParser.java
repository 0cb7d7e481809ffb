/*
 * Provides the Hive SQL entry points. buildAstContext fully parses the statements rule, wraps the
 * tree and token stream in a HiveParserContext, and runs HiveAntlrNodeVisitor.doExtract over it
 * with the injected metadata fetcher, logging parse and extraction times. snoopSql takes a lighter
 * pass, walking the same rule with HiveAntlrNodeListener to fill a SnoopContext.
 * buildExpressionAst parses a lone expression. Each call builds its own lexer, token stream and
 * parser, so calls share no parse state.
 */
package com.rallavex.bigmeta.parse.build.antlr.hive;

import com.rallavex.bigmeta.base.antlr.hive.gen.HiveLexer;
import com.rallavex.bigmeta.base.antlr.hive.gen.HiveParser;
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

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CodePointCharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

@SqlParserType(value = "ANTLR")
@SqlDialectType(value = "HIVE")
public class HiveAntlrSqlStatementParser implements ISqlStatementParser {
    /**
     * Used only by buildAstContext; the static buildExpressionAst passes null in its place.
     */
    private final IMetaFetcher metaFetcher;

    public HiveAntlrSqlStatementParser(IMetaFetcher metaFetcher) {
        this.metaFetcher = metaFetcher;
    }

    @Override
    public BaseParserContext doParse(String sql, ParserOptions parserOptions) {
        return buildAstContext(sql, parserOptions);
    }

    @Override
    public BaseParserContext buildAstContext(String sql, ParserOptions parserOptions) {
        long startTime = System.currentTimeMillis();
        CodePointCharStream codePointCharStream = CharStreams.fromString(sql);
        HiveLexer lexer = new HiveLexer(codePointCharStream);
        CommonTokenStream tokenStream = new CommonTokenStream(lexer);
        HiveParser parser = new HiveParser(tokenStream);
        parser.setErrorHandler(new AntlrErrorStrategy());
        // The parse runs inside parser.statements(). The lexer yields tokens as the parser pulls
        // them, so the first timing covers both lexing and parsing.
        HiveParserContext context = new HiveParserContext(parser.statements(), tokenStream);
        // The options are stored on the context and also given to the visitor below.
        context.setParserOptions(parserOptions);
        long now = System.currentTimeMillis();
        LogUtils.cost("[ANTLR] antlr lexer, parser cost: " + (now - startTime) + " ms");
        // Extraction writes its results into the context, which is then returned to the caller.
        new HiveAntlrNodeVisitor(context, metaFetcher, parserOptions).doExtract();
        LogUtils.cost("[ANTLR] antlr baseScope build cost: " + (System.currentTimeMillis() - now) + " ms");
        return context;
    }

    public static BaseExpression buildExpressionAst(String expression) {
        CodePointCharStream codePointCharStream = CharStreams.fromString(expression);
        HiveLexer lexer = new HiveLexer(codePointCharStream);
        CommonTokenStream tokenStream = new CommonTokenStream(lexer);
        HiveParser parser = new HiveParser(tokenStream);
        parser.setErrorHandler(new AntlrErrorStrategy());
        // Uses no statements tree, no metadata fetcher and default options. A visitor result that
        // is not a BaseExpression throws ClassCastException.
        return (BaseExpression)new HiveAntlrNodeVisitor(new HiveParserContext(null, tokenStream), null, ParserOptions.builder().build()).visit(parser.expression());
    }

    /**
     * Fully qualified because the imported annotation SqlParserType has the same simple name.
     */
    @Override
    public com.rallavex.bigmeta.parse.enums.SqlParserType getParserType() {
        return com.rallavex.bigmeta.parse.enums.SqlParserType.ANTLR;
    }

    @Override
    public SnoopContext snoopSql(String sql, Boolean isCaseSensitive) {
        // genHiveParser installs no error strategy, so it is set here before statements() triggers
        // the parse.
        HiveParser parser = genHiveParser(sql);
        parser.setErrorHandler(new AntlrErrorStrategy());
        SnoopContext snoopContext = new SnoopContext(sql);
        HiveAntlrNodeListener listener = new HiveAntlrNodeListener(snoopContext, isCaseSensitive);
        // The default walker fires enter and exit callbacks depth first, which lets a WITH clause
        // register its names before the table sources that follow it.
        ParseTreeWalker.DEFAULT.walk(listener, parser.statements());
        return snoopContext;
    }

    /**
     * Returns a parser with ANTLR's default error handling; callers choose their own strategy.
     */
    private HiveParser genHiveParser(String sql) {
        CodePointCharStream codePointCharStream = CharStreams.fromString(sql);
        HiveLexer lexer = new HiveLexer(codePointCharStream);
        final CommonTokenStream tokenStream = new CommonTokenStream(lexer);
        return new HiveParser(tokenStream);
    }
}
