/*
 * Records where an AST node came from: its character offsets, its line range, its source text and
 * its bounding ANTLR tokens. Equality and hash code look only at text, so two positions with the
 * same text on different lines are equal, and two positions with null text are also equal.
 */
package com.rallavex.bigmeta.parse.ast;

import java.util.Objects;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.antlr.v4.runtime.Token;

@Getter
@Setter
@ToString
public class NodePosition {
    /**
     * Every constructor still sets start and end, alongside the line and token fields.
     */
    @Deprecated
    private int start;
    @Deprecated
    private int end;
    private int startLine;
    private int endLine;
    private String text;
    private Token startToken;
    private Token endToken;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NodePosition that = (NodePosition) o;
        return Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text);
    }

    /**
     * Leaves the lines at 0 and the text and tokens null.
     */
    public NodePosition(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Lombok generates a builder over all seven fields, and any builder field left unset defaults
     * to 0 or null.
     */
    @Builder
    public NodePosition(int start, int end, int startLine, int endLine, String text, Token startToken, Token endToken) {
        this.start = start;
        this.end = end;
        this.startLine = startLine;
        this.endLine = endLine;
        this.text = text;
        this.startToken = startToken;
        this.endToken = endToken;
    }

    public NodePosition(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    /**
     * Takes the lines before the offsets, while the other constructors take start and end first.
     */
    public NodePosition(int startLine, int endLine, int start, int end, String text) {
        this.startLine = startLine;
        this.endLine = endLine;
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

}
