/*
 * PostgreSQL version of the splitter: it maps the base class's split, blank and comment checks
 * onto PgDelimiterLexer token types. The lexer reads the SQL through a CaseInsensitiveInputStream
 * and receives the caller's terminator set unchanged.
 */
package com.rallavex.bigmeta.common.spliter.pg;

import com.rallavex.bigmeta.common.spliter.AbstractStatementSplitter;
import com.rallavex.bigmeta.common.spliter.CaseInsensitiveInputStream;

import java.util.Objects;
import java.util.Set;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenSource;

/**
 * Pg SQL 解析器切分语句
 */
public class PgStatementSplitter extends AbstractStatementSplitter {


    @Override
    protected boolean isSplitToken(Token token) {
        return token.getType() == PgDelimiterLexer.DELIMITER;
    }

    @Override
    protected boolean isBlank(Token token) {
        return token.getType() == PgDelimiterLexer.WS;
    }

    @Override
    protected boolean isComment(Token token) {
        // Three token types count as comments here, including UNTERMINATED_BLOCK_COMMENT, so
        // trimComment also removes tokens of that type.
        return token.getType() == PgDelimiterLexer.LINE_COMMENT
                || token.getType() == PgDelimiterLexer.BLOCK_COMMENT
                || token.getType() == PgDelimiterLexer.UNTERMINATED_BLOCK_COMMENT;
    }

    @Override
    public TokenSource getLexer(String sql, Set<String> terminators) {
        // Null SQL fails here with "sql is null" before any stream is built.
        Objects.requireNonNull(sql, "sql is null");
        CharStream stream = new CaseInsensitiveInputStream(sql);
        return new PgDelimiterLexer(stream, terminators);
    }
}
