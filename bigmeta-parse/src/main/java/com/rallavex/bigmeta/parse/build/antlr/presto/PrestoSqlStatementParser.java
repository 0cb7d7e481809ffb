/*
 * Turns Presto SQL text into ANTLR parse trees along three paths. buildAstContext, also reached
 * through doParse, strips trailing semicolons and lexes case-insensitively. It then parses one
 * statement, first with SLL prediction and, if that is cancelled, again with LL, and runs
 * PrestoAntlrNodeVisitor over the resulting PrestoParserContext before returning it. snoopSql
 * instead walks PrestoAntlrNodeListener over the tree to fill a SnoopContext with statement type
 * and table names. buildExpressionAst parses a single expression on its own.
 */
package com.rallavex.bigmeta.parse.build.antlr.presto;

import com.rallavex.bigmeta.base.antlr.presto.gen.PrestoLexer;
import com.rallavex.bigmeta.base.antlr.presto.gen.PrestoParser;
import com.rallavex.bigmeta.parse.annotations.SqlDialectType;
import com.rallavex.bigmeta.parse.annotations.SqlParserType;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.build.ISqlStatementParser;
import com.rallavex.bigmeta.parse.build.antlr.CaseInsensitiveStream;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.build.context.SnoopContext;
import com.rallavex.bigmeta.parse.exception.AntlrErrorStrategy;
import com.rallavex.bigmeta.parse.exception.AntlrParsingException;
import com.rallavex.bigmeta.parse.handler.ErrorHandler;
import com.rallavex.bigmeta.parse.meta.IMetaFetcher;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.parse.util.LogUtils;
import com.rallavex.bigmeta.parse.util.SqlUtils;

import java.util.function.BiConsumer;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CodePointCharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.InputMismatchException;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.atn.PredictionMode;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * antlr sql语法解析器 presto
 *
 */

@SqlParserType("ANTLR")
@SqlDialectType("PRESTO")
public class PrestoSqlStatementParser implements ISqlStatementParser {
    private final IMetaFetcher metaFetcher;
    /**
     * Read on every buildAstContext call. When false, parser syntax errors go to
     * LEXER_ERROR_LISTENER, which throws at the first one.
     */
    private Boolean enhancedErrorHandlerEnabled = false;
    private static final BiConsumer<PrestoLexer, PrestoParser> DEFAULT_PARSER_INITIALIZER =
            (lexer, parser) -> {
            };
    /**
     * Used by the lexer and, by default, also by the parser. It throws at the first syntax error,
     * so parsing stops there, and the line and column go into the AntlrParsingException.
     */
    private static final BaseErrorListener LEXER_ERROR_LISTENER = new BaseErrorListener() {
        @Override
        public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String message, RecognitionException e) {
            throw new AntlrParsingException(message, e, line, charPositionInLine);
        }
    };

    /**
     * Static and built once, so every instance with enhanced handling switched on attaches this
     * same listener to its parser.
     */
    private static final ErrorHandler PARSER_ERROR_HANDLER = ErrorHandler.builder()
            .specialRule(48, "<expression>")
            .specialRule(49, "<expression>")
            .specialRule(51, "<expression>")
            .specialRule(52, "<expression>")
            .specialRule(81, "<identifier>")
            .specialRule(54, "<string>")
            .specialRule(4, "<query>")
            .specialRule(64, "<type>")
            .specialToken(232, "<integer>")
            .ignoredRule(83)
            .build();


    public PrestoSqlStatementParser(IMetaFetcher metaFetcher) {
        this.metaFetcher = metaFetcher;
    }

    @Override
    public BaseParserContext doParse(String sql, ParserOptions parserOptions) {
        return buildAstContext(sql, parserOptions);
    }

    @Override
    public BaseParserContext buildAstContext(String sql, ParserOptions parserOptions) {
        try {
            sql = formatSql(sql);
            PrestoLexer lexer = new PrestoLexer(new CaseInsensitiveStream(CharStreams.fromString(sql)));
            CommonTokenStream tokenStream = new CommonTokenStream(lexer);
            PrestoParser parser = new PrestoParser(tokenStream);
            DEFAULT_PARSER_INITIALIZER.accept(lexer, parser);
            // recoverInline throws instead of inserting or deleting a token, so a missing or
            // unexpected token ends the parse rather than being repaired. The three-argument form
            // is used when the strategy has recorded expected-token state.
            parser.setErrorHandler(new DefaultErrorStrategy() {
                @Override
                public Token recoverInline(Parser recognizer) throws RecognitionException {
                    if (nextTokensContext == null) {
                        throw new InputMismatchException(recognizer);
                    }
                    throw new InputMismatchException(recognizer, nextTokensState, nextTokensContext);
                }
            });
            // The default listeners are removed first, so that only the listeners added here see
            // errors.
            lexer.removeErrorListeners();
            lexer.addErrorListener(LEXER_ERROR_LISTENER);
            parser.removeErrorListeners();
            if (enhancedErrorHandlerEnabled) {
                parser.addErrorListener(PARSER_ERROR_HANDLER);
            } else {
                parser.addErrorListener(LEXER_ERROR_LISTENER);
            }
            PrestoParser.SingleStatementContext tree;
            // If the SLL pass throws ParseCancellationException, the token stream is rewound and
            // the parser reset. The same statement is then parsed again from its first token with
            // full LL prediction.
            try {
                parser.getInterpreter().setPredictionMode(PredictionMode.SLL);  // first, try with SLL - it's fast
                tree = parser.singleStatement();  // STAGE 1
            } catch (ParseCancellationException ex) {
                // if we fail, parse with LL mode
                tokenStream.reset();  // rewind input stream
                parser.reset();
                parser.getInterpreter().setPredictionMode(PredictionMode.LL);
                tree = parser.singleStatement();  // STAGE 2
            }
            PrestoParserContext context = new PrestoParserContext(tree, tokenStream);
            context.setParserOptions(parserOptions);
            // The visitor runs before the context is returned, so the caller gets a context that
            // doExtract has already processed.
            new PrestoAntlrNodeVisitor(context, metaFetcher, parserOptions).doExtract();
            return context;
        } catch (StackOverflowError e) {
            throw new AntlrParsingException("Too large (stack overflow while parsing) : " + sql);
        }


    }

    /**
     * Unlike buildAstContext, the lexer reads the input without CaseInsensitiveStream and the
     * default error listeners stay attached. The visitor also gets a context with no statement
     * tree and no meta fetcher.
     */
    public static BaseExpression buildExpressionAst(String expression) {
        CodePointCharStream codePointCharStream = CharStreams.fromString(expression);
        PrestoLexer lexer = new PrestoLexer(codePointCharStream);
        CommonTokenStream tokenStream = new CommonTokenStream(lexer);
        PrestoParser parser = new PrestoParser(tokenStream);
        parser.setErrorHandler(new AntlrErrorStrategy());
        return (BaseExpression) new PrestoAntlrNodeVisitor(new PrestoParserContext(null, tokenStream)
                , null, ParserOptions.builder().build()).visit(parser.expression());
    }

    @Override
    public com.rallavex.bigmeta.parse.enums.SqlParserType getParserType() {
        return com.rallavex.bigmeta.parse.enums.SqlParserType.ANTLR;
    }

    @Override
    public SnoopContext snoopSql(String sql, Boolean isCaseSensitive) {
        sql = formatSql(sql);
        // The id is derived from the semicolon-stripped SQL and is used only to tag the timing
        // log.
        String sqlId = SqlUtils.genSqlId(sql);
        long start = System.currentTimeMillis();
        PrestoLexer lexer = new PrestoLexer(new CaseInsensitiveStream(CharStreams.fromString(sql)));
        CommonTokenStream tokenStream = new CommonTokenStream(lexer);
        PrestoParser parser = new PrestoParser(tokenStream);
        parser.setErrorHandler(new AntlrErrorStrategy());
        SnoopContext snoopContext = new SnoopContext(sql);
        PrestoAntlrNodeListener listener = new PrestoAntlrNodeListener(snoopContext, isCaseSensitive);
        // A single walk lets the listener fill snoopContext as it enters nodes, with no visitor
        // pass. The walk starts from the statement rule, not singleStatement.
        ParseTreeWalker.DEFAULT.walk(listener, parser.statement());
        LogUtils.antlrSnoop("[ANTLR SNOOP] walker snoop cost: " + (System.currentTimeMillis() - start) + " ms", sqlId);
        return snoopContext;
    }

    // strips trailing semicolons
    private String formatSql(String sql) {
        // Recurses once per trailing semicolon: "SELECT 1;;" becomes "SELECT 1;" and then "SELECT
        // 1". "SELECT 1; " is returned unchanged, because only the last character is checked.
        if (sql.endsWith(";")) {
            return formatSql(sql.substring(0, sql.length() - 1));
        }
        return sql;
    }

    /**
     * Takes effect on the next buildAstContext call. snoopSql and buildExpressionAst do not read
     * this flag.
     */
    public void setEnhancedErrorHandlerEnabled(Boolean enhancedErrorHandlerEnabled) {
        this.enhancedErrorHandlerEnabled = enhancedErrorHandlerEnabled;
    }
}
