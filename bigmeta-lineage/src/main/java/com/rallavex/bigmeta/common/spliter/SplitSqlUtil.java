/*
 * Static entry point that picks a dialect-specific splitter and returns its split, comment-trimmed
 * or whitespace-squeezed results as plain strings. Every call builds a new splitter, so no lexer
 * state carries from one call to the next. Null SQL is rejected up front by Preconditions with a
 * NullPointerException.
 */
package com.rallavex.bigmeta.common.spliter;

import com.rallavex.bigmeta.common.spliter.hive.HiveStatementSplitter;
import com.rallavex.bigmeta.common.spliter.pg.PgStatementSplitter;
import com.rallavex.bigmeta.common.spliter.presto.PrestoStatementSplitter;
import com.rallavex.bigmeta.common.spliter.spark.SparkStatementSplitter;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

public class SplitSqlUtil {

    /**
     * Returns only the statement texts, in input order; the terminators recorded in each StmtLine
     * are discarded.
     */
    public static List<String> splitStatement(String sql, SqlDialect sqlDialect) {
        Preconditions.checkNotNull(sql, "sql should not be null");
        List<String> result = Lists.newArrayList();
        AbstractStatementSplitter splitter = getAbstractStatementSplitter(sqlDialect);
        List<AbstractStatementSplitter.StmtLine> stmtLines = splitter.spliter(sql);
        for (AbstractStatementSplitter.StmtLine stmtLine : stmtLines) {
            result.add(stmtLine.statement());
        }
        return result;
    }

    public static List<String> splitRawStatement(String sql, SqlDialect sqlDialect) {
        Preconditions.checkNotNull(sql, "sql should not be null");
        List<String> result = Lists.newArrayList();
        AbstractStatementSplitter splitter = getAbstractStatementSplitter(sqlDialect);
        List<AbstractStatementSplitter.StmtLine> stmtLines = splitter.spliter(sql);
        for (AbstractStatementSplitter.StmtLine stmtLine : stmtLines) {
            // Appends ";" to every statement regardless of its recorded terminator, so a trailing
            // unterminated "select 1" still comes back as "select 1;".
            result.add(stmtLine.statement() + ";");
        }
        return result;
    }

    public static String trimComment(String sql, SqlDialect sqlDialect) {
        Preconditions.checkNotNull(sql, "sql should not be null");
        AbstractStatementSplitter splitter = getAbstractStatementSplitter(sqlDialect);
        return splitter.trimComment(sql);
    }

    public static String squeezeStatement(String sql, SqlDialect sqlDialect) {
        Preconditions.checkNotNull(sql, "sql should not be null");
        AbstractStatementSplitter splitter = getAbstractStatementSplitter(sqlDialect);
        return splitter.squeezeStatement(sql);
    }

    private static AbstractStatementSplitter getAbstractStatementSplitter(SqlDialect sqlDialect) {
        AbstractStatementSplitter splitter;
        // A null dialect makes this switch throw NullPointerException before any splitter is
        // built.
        switch (sqlDialect) {
            case PRESTO:
                splitter = new PrestoStatementSplitter();
                break;
            case POSTGRESQL:
            // GAUSS falls through to share the PostgreSQL splitter.
            case GAUSS:
                splitter = new PgStatementSplitter();
                break;
            case SPARKSQL:
                splitter = new SparkStatementSplitter();
                break;
            // Every dialect not matched above is split with the Hive lexer.
            default:
                splitter = new HiveStatementSplitter();
        }
        return splitter;
    }
}
