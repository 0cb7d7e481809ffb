/*
 * Hive version of the splitter: it maps the base class's split, blank and comment checks onto
 * HiveDelimiterLexer token types, where line comments and block comments both count as comments.
 * The lexer reads the SQL through a CaseInsensitiveInputStream and receives the caller's
 * terminator set unchanged.
 */
package com.rallavex.bigmeta.common.spliter.hive;

import com.rallavex.bigmeta.common.spliter.AbstractStatementSplitter;
import com.rallavex.bigmeta.common.spliter.CaseInsensitiveInputStream;

import java.util.Objects;
import java.util.Set;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenSource;

/**
 * HiveSQL 解析器切分语句
 */
public class HiveStatementSplitter extends AbstractStatementSplitter {

    @Override
    protected boolean isSplitToken(Token token) {
        return token.getType() == HiveDelimiterLexer.DELIMITER;
    }

    @Override
    protected boolean isBlank(Token token) {
        return token.getType() == HiveDelimiterLexer.WS;
    }

    @Override
    protected boolean isComment(Token token) {
        return token.getType() == HiveDelimiterLexer.LINE_COMMENT
                || token.getType() == HiveDelimiterLexer.BLOCK_COMMENT;
    }

    @Override
    public TokenSource getLexer(String sql, Set<String> terminators) {
        // Null SQL fails here with "sql is null" before any stream or lexer is created.
        Objects.requireNonNull(sql, "sql is null");
        CharStream stream = new CaseInsensitiveInputStream(sql);
        return new HiveDelimiterLexer(stream, terminators);
    }
}
