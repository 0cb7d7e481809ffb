/*
 * Spark SQL version of the splitter: it maps the base class's split, blank and comment checks onto
 * SparkDelimiterLexer token types, where simple and bracketed comments both count as comments. The
 * lexer reads the SQL through a CaseInsensitiveInputStream and receives the caller's terminator
 * set unchanged.
 */
package com.rallavex.bigmeta.common.spliter.spark;

import com.rallavex.bigmeta.common.spliter.AbstractStatementSplitter;
import com.rallavex.bigmeta.common.spliter.CaseInsensitiveInputStream;

import java.util.Objects;
import java.util.Set;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenSource;

/**
 * Spark SQL 解析器切分语句
 */
public class SparkStatementSplitter extends AbstractStatementSplitter {

    @Override
    protected boolean isSplitToken(Token token) {
        return token.getType() == SparkDelimiterLexer.DELIMITER;
    }

    @Override
    protected boolean isBlank(Token token) {
        return token.getType() == SparkDelimiterLexer.WS;
    }

    @Override
    protected boolean isComment(Token token) {
        return token.getType() == SparkDelimiterLexer.SIMPLE_COMMENT
                || token.getType() == SparkDelimiterLexer.BRACKETED_COMMENT;
    }

    @Override
    public TokenSource getLexer(String sql, Set<String> terminators) {
        // Null SQL fails here with "sql is null" before any stream is built.
        Objects.requireNonNull(sql, "sql is null");
        CharStream stream = new CaseInsensitiveInputStream(sql);
        return new SparkDelimiterLexer(stream, terminators);
    }

}
