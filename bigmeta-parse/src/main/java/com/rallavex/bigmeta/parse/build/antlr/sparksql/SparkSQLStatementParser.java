/*
 * Builds SparkSQL syntax trees with the ANTLR-generated lexer and parser in three ways. doParse
 * and buildAstContext lex through a case-insensitive stream, parse one statement with
 * AntlrErrorStrategy, wrap the result in a SparkSQLParserContext and run
 * SparkSQLAntlrNodeVisitor.doExtract to fill that context. snoopSql parses the same way but only
 * walks the tree with SparkSQLAntlrNodeListener to fill a lighter SnoopContext. buildExpressionAst
 * parses a lone expression and returns the visitor's result for it; each path logs its elapsed
 * time.
 */
package com.rallavex.bigmeta.parse.build.antlr.sparksql;

import com.rallavex.bigmeta.base.antlr.sparksql.gen.SparkSQLLexer;
import com.rallavex.bigmeta.base.antlr.sparksql.gen.SparkSQLParser;
import com.rallavex.bigmeta.parse.annotations.SqlDialectType;
import com.rallavex.bigmeta.parse.annotations.SqlParserType;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.build.ISqlStatementParser;
import com.rallavex.bigmeta.parse.build.antlr.CaseInsensitiveStream;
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
 * @description: SparkSQL 解析类，用 Antlr 工具生成相应语法树
 */
@SqlParserType(value = "ANTLR")
@SqlDialectType(value = "SPARKSQL")
public class SparkSQLStatementParser implements ISqlStatementParser {

    /**
     * Handed to the visitor during full parsing; the expression path gives the visitor null
     * instead.
     */
    private final IMetaFetcher metaFetcher;

    public SparkSQLStatementParser(IMetaFetcher metaFetcher) {
        this.metaFetcher = metaFetcher;
    }

    @Override
    public BaseParserContext doParse(String sql, ParserOptions parserOptions) throws Exception {
        return buildAstContext(sql, parserOptions);
    }

    /**
     * SqlParser 配置...
     * 目前暂未设置 maxTreeDepth
     */
    @Override
    public BaseParserContext buildAstContext(String sql, ParserOptions parserOptions) {
        long start = System.currentTimeMillis();
        // Statements are lexed through CaseInsensitiveStream, whereas buildExpressionAst feeds the
        // raw character stream to the lexer.
        SparkSQLLexer lexer = new SparkSQLLexer(new CaseInsensitiveStream(CharStreams.fromString(sql)));
        CommonTokenStream tokenStream = new CommonTokenStream(lexer);
        SparkSQLParser parser = new SparkSQLParser(tokenStream);
        parser.setErrorHandler(new AntlrErrorStrategy());

        // parser.singleStatement() runs the actual parse at this point, pulling tokens from the
        // lexer as it goes, so the first logged cost covers both lexing and parsing.
        SparkSQLParserContext context = new SparkSQLParserContext(parser.singleStatement(), tokenStream);
        // The options are stored on the context before the visitor is created and doExtract runs
        // over it.
        context.setParserOptions(parserOptions);
        long end = System.currentTimeMillis();
        LogUtils.cost("[ANTLR] antlr lexer, parser cost: " + (end - start) + " ms");

        SparkSQLAntlrNodeVisitor visitor = new SparkSQLAntlrNodeVisitor(context, metaFetcher, parserOptions);
        // doExtract fills the same context object that is returned below, so the caller gets the
        // extracted structure through it.
        visitor.doExtract();

        long end2 = System.currentTimeMillis();
        LogUtils.cost("[ANTLR] antlr baseScope build cost: " + (end2 - end) + " ms");

        return context;
    }

    /**
     * 支持单独解析 SparkSQL Expression
     */
    public static BaseExpression buildExpressionAst(String expression) {
        CodePointCharStream codePointCharStream = CharStreams.fromString(expression);
        SparkSQLLexer lexer = new SparkSQLLexer(codePointCharStream);
        CommonTokenStream tokenStream = new CommonTokenStream(lexer);
        SparkSQLParser parser = new SparkSQLParser(tokenStream);
        parser.setErrorHandler(new AntlrErrorStrategy());
        // No statement tree exists for a lone expression, so the statement slot is null, but the
        // rewriter still works over this token stream.
        SparkSQLParserContext context = new SparkSQLParserContext(null, tokenStream);
        SparkSQLAntlrNodeVisitor visitor =
                new SparkSQLAntlrNodeVisitor(context, null, ParserOptions.builder().build());
        // The cast requires the visitor to return a BaseExpression for an expression node; any
        // other result type throws ClassCastException.
        return (BaseExpression) visitor.visit(parser.expression());
    }

    @Override
    public com.rallavex.bigmeta.parse.enums.SqlParserType getParserType() {
        return com.rallavex.bigmeta.parse.enums.SqlParserType.ANTLR;
    }

    @Override
    public SnoopContext snoopSql(String sql, Boolean isCaseSensitive) {
        // The id is derived from the SQL text and only tags the log line so snoop timings can be
        // traced per statement.
        String sqlId = SqlUtils.genSqlId(sql);
        long start = System.currentTimeMillis();
        SparkSQLLexer lexer = new SparkSQLLexer(new CaseInsensitiveStream(CharStreams.fromString(sql)));
        CommonTokenStream tokenStream = new CommonTokenStream(lexer);
        SparkSQLParser parser = new SparkSQLParser(tokenStream);
        parser.setErrorHandler(new AntlrErrorStrategy());
        SnoopContext snoopContext = new SnoopContext(sql);
        // A null isCaseSensitive fails here, because the listener constructor unboxes it.
        SparkSQLAntlrNodeListener listener = new SparkSQLAntlrNodeListener(snoopContext, isCaseSensitive);
        // The walk triggers the parse and fires the listener's enter callbacks in tree order,
        // filling snoopContext in place.
        ParseTreeWalker.DEFAULT.walk(listener, parser.singleStatement());
        long cost = System.currentTimeMillis() - start;
        LogUtils.antlrSnoop("[ANTLR SNOOP] walker snoop cost: " + cost + " ms", sqlId);
        return snoopContext;
    }
}
