/*
 * Lexes SQL text into tokens and walks them to split statements, strip comments, collapse
 * whitespace, or test whether anything but hidden tokens remains. Each public method asks the
 * subclass's getLexer for a fresh token source and reads it until EOF, so calls share no state.
 * Subclasses only decide which token types count as split, blank or comment. Splitting returns
 * immutable StmtLine pairs of statement text and terminator.
 */
package com.rallavex.bigmeta.common.spliter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenSource;
import org.apache.commons.lang3.StringUtils;

/**
 * 语句拆分器
 */
public abstract class AbstractStatementSplitter {

    /**
     * Builds statements by joining token text between split tokens. For "a;;b", if each ";" is
     * lexed as a split token, the empty piece between them is dropped and the result is [("a",
     * ";"), ("b", ";")].
     */
    public List<StmtLine> spliter(String sql) {
        // Only this method passes ";" as a terminator; the others pass an empty set.
        TokenSource tokens = getLexer(sql, ImmutableSet.of(";"));
        ImmutableList.Builder<StmtLine> list = ImmutableList.builder();
        StringBuilder sb = new StringBuilder();
        while (true) {
            Token token = tokens.nextToken();
            if (token.getType() == Token.EOF) {
                break;
            }
            if (isSplitToken(token)) {
                String statement = sb.toString().trim();
                if (!statement.isEmpty()) {
                    list.add(new StmtLine(statement, token.getText()));
                }
                // The buffer is reset even when the piece was empty, so whitespace before a
                // terminator never carries into the next statement.
                sb = new StringBuilder();
            } else {
                sb.append(token.getText());
            }
        }
        // Text after the last split token, or the whole input when none appears, still becomes a
        // statement and is recorded with ";" as its terminator.
        String partialStatement = sb.toString().trim();
        if (StringUtils.isNoneBlank(partialStatement)) {
            list.add(new StmtLine(partialStatement, ";"));
        }
        return list.build();
    }

    public String trimComment(String sql) {
        TokenSource tokens = getLexer(sql, ImmutableSet.of());
        StringBuilder sb = new StringBuilder();
        while (true) {
            Token token = tokens.nextToken();
            if (token.getType() == Token.EOF) {
                break;
            }
            if (!isComment(token)) {
                sb.append(token.getText());
            }
        }
        // Comment tokens are dropped but the whitespace tokens around them are kept, so removing a
        // mid-line comment can leave adjacent spaces; only the two ends are trimmed.
        return sb.toString().trim();
    }

    public String squeezeStatement(String sql) {
        TokenSource tokens = getLexer(sql, ImmutableSet.of());
        StringBuilder sb = new StringBuilder();
        while (true) {
            Token token = tokens.nextToken();
            if (token.getType() == Token.EOF) {
                break;
            }
            if (isBlank(token)) {
                // Each blank token becomes exactly one space, so a single whitespace token holding
                // newlines and tabs shrinks to " "; comment tokens are copied unchanged.
                sb.append(' ');
            } else {
                sb.append(token.getText());
            }
        }
        return sb.toString().trim();
    }

    public boolean isEmptyStatement(String sql) {
        TokenSource tokens = getLexer(sql, ImmutableSet.of());
        while (true) {
            Token token = tokens.nextToken();
            if (token.getType() == Token.EOF) {
                return true;
            }
            // Returns false at the first token outside the hidden channel, so input made only of
            // hidden tokens, or no tokens at all, counts as empty.
            if (token.getChannel() != Token.HIDDEN_CHANNEL) {
                return false;
            }
        }
    }

    protected abstract boolean isSplitToken(Token token);

    protected abstract boolean isBlank(Token token);

    protected abstract boolean isComment(Token token);

    public abstract TokenSource getLexer(String sql, Set<String> terminators);

    /**
     * SQL 语句和其分隔符
     */
    @EqualsAndHashCode
    @ToString
    public static class StmtLine {

        /**
         * 语句
         */
        private final String statement;

        /**
         * 分隔符
         */
        private final String terminator;

        public StmtLine(String statement, String terminator) {
            this.statement = Objects.requireNonNull(statement, "statement is null");
            this.terminator = Objects.requireNonNull(terminator, "terminator is null");
        }

        public String statement() {
            return statement;
        }

        public String terminator() {
            return terminator;
        }
    }
}
