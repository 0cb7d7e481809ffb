/*
 * Static entry point for parsing SQL text. initBigParser builds the shared parser factory from a
 * metadata fetcher, and snoopSql, parseSql and getSqlStatementParserFactory all read that one
 * static field, so initBigParser must run before them or they fail with a NullPointerException.
 * parseSql asks the factory for candidate parsers, tries them in order and returns the first
 * successful result. parseExpression does not use the factory and calls the expression parser
 * directly. Loading the class also starts the parse memory monitor.
 */
package com.rallavex.bigmeta.parse;

import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.build.ISqlStatementParser;
import com.rallavex.bigmeta.parse.build.SqlStatementParserFactory;
import com.rallavex.bigmeta.parse.build.antlr.expression.ExpressionAntlrSqlStatementParser;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.build.context.SnoopContext;
import com.rallavex.bigmeta.parse.build.memory.AsyncParseMemoryMonitor;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.enums.SqlParserType;
import com.rallavex.bigmeta.parse.exception.HttpRequestFailedException;
import com.rallavex.bigmeta.parse.exception.MissingMetadataException;
import com.rallavex.bigmeta.parse.exception.MissingVariableException;
import com.rallavex.bigmeta.parse.exception.ParseException;
import com.rallavex.bigmeta.parse.exception.UnSupportSchemaException;
import com.rallavex.bigmeta.parse.exception.UnSupportScopeException;
import com.rallavex.bigmeta.parse.exception.WrongMetadataException;
import com.rallavex.bigmeta.parse.meta.IMetaFetcher;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.parse.util.LogUtils;

import java.util.List;
import java.util.Objects;

import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AstUtils {

    private static final Logger logger = LoggerFactory.getLogger(AstUtils.class);

    static {
        // Runs once when the class is first loaded, which can be before initBigParser has been
        // called.
        AsyncParseMemoryMonitor.init();
    }

    /**
     * Each call to initBigParser replaces this factory for all later callers.
     */
    private static SqlStatementParserFactory sqlStatementParserFactory;

    public static void initBigParser(IMetaFetcher metaFetcher) {
        sqlStatementParserFactory = new SqlStatementParserFactory(metaFetcher);
    }

    public static SnoopContext snoopSql(String sql, SqlDialect sqlDialect, Boolean isCaseSensitive) {
        // Always uses the ANTLR parser for the given dialect, whatever ParserOptions a caller
        // would pass to parseSql.
        ISqlStatementParser sqlStatementParser = sqlStatementParserFactory.getParserByTypeAndDialect(SqlParserType.ANTLR, sqlDialect);
        return sqlStatementParser.snoopSql(sql, isCaseSensitive);
    }

    public static BaseExpression parseExpression(String expression) {
        return ExpressionAntlrSqlStatementParser.buildExpressionAst(expression);
    }

    public static BaseParserContext parseSql(String sql, ParserOptions parseOptions) throws Exception {
        // A null options object yields null rather than an exception, and it is checked before the
        // SQL is validated.
        if (Objects.isNull(parseOptions)) {
            return null;
        }
        checkSqlIsNotEmpty(sql);
        List<ISqlStatementParser> parserList = sqlStatementParserFactory.getSqlStatementParser(parseOptions);
        // Holds the message from the most recent failure that let the loop continue. It stays null
        // if checkParserType skipped every parser.
        String errorMessage = null;
        for (ISqlStatementParser parser : parserList) {
            try {
                // Parsers the factory rejects for this SQL are skipped without recording an error.
                Boolean checkParser = sqlStatementParserFactory.checkParserType(sql, parser, parseOptions);
                if (!checkParser) {
                    continue;
                }
                return parser.doParse(sql, parseOptions);
            } catch (MissingMetadataException | WrongMetadataException | HttpRequestFailedException e) {
                LogUtils.metadata(e.getMessage());
                throw e;
            } catch (ParseCancellationException e) {
                errorMessage = e.getMessage();
                // Syntax errors are always rethrown, but they are not logged when the message
                // contains any of these three placeholder tokens.
                if (!(errorMessage.contains("${col_def_lst}") || errorMessage.contains("${v_sSqlStr}") || errorMessage.contains("${sql}"))) {
                    LogUtils.antlrSyntax(e.getMessage());
                }
                throw e;
            } catch (MissingVariableException e) {
                LogUtils.antlrVariable(e.getMessage());
                throw e;
            } catch (NullPointerException e) {
                errorMessage = ExceptionUtils.getMessage(e) + "\n" + ExceptionUtils.getStackTrace(e);
                LogUtils.antlrNpe(errorMessage);
            } catch (UnSupportScopeException | UnSupportSchemaException e) {
                throw e;
            } catch (Exception e) {
                errorMessage = ExceptionUtils.getStackTrace(e);
                if (parser.getParserType() == SqlParserType.ANTLR) {
                    LogUtils.antlr(errorMessage);
                } else {
                    LogUtils.calcite(errorMessage);
                }
            }
        }
        // Reached when no parser returned a result. For example, with two parsers where the first
        // throws a NullPointerException and the second is skipped, the message is the first
        // error's text and stack trace.
        throw new ParseException(errorMessage);
    }

    /**
     * Rejects null and zero-length strings, but whitespace-only SQL passes.
     */
    public static void checkSqlIsNotEmpty(String sql) {
        if (StringUtils.isEmpty(sql)) {
            throw new ParseException("parse sql input param is not valid");
        }
    }

    public static SqlStatementParserFactory getSqlStatementParserFactory() {
        return sqlStatementParserFactory;
    }

}
