/*
 * Every CharStream call is passed to the wrapped stream, so marks, seeks, indexes and size all
 * stay those of the underlying input. LA is the only method whose result changes. getText reads
 * the wrapped stream directly, so the lexer compares upper-cased code points while token text
 * comes back unchanged.
 */
package com.rallavex.bigmeta.parse.build.antlr;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.IntStream;
import org.antlr.v4.runtime.misc.Interval;

/**
 * A CharStream whose lookahead is upper-cased, so a lexer matches keywords whatever their case,
 * while token text (getText) keeps the input as written.
 */
public class CaseInsensitiveStream implements CharStream {

    private final CharStream stream;

    public CaseInsensitiveStream(CharStream stream) {
        this.stream = stream;
    }

    @Override
    public String getText(Interval interval) {
        return stream.getText(interval);
    }

    @Override
    public void consume() {
        stream.consume();
    }

    @Override
    public int LA(int i) {
        int result = stream.LA(i);
        // Code point 0 and EOF (-1) are returned as they are; any other value is upper-cased, e.g.
        // 'a' (97) becomes 'A' (65).
        switch (result) {
            case 0:
            case IntStream.EOF:
                return result;
            default:
                return Character.toUpperCase(result);
        }
    }

    @Override
    public int mark() {
        return stream.mark();
    }

    @Override
    public void release(int marker) {
        stream.release(marker);
    }

    @Override
    public int index() {
        return stream.index();
    }

    @Override
    public void seek(int index) {
        stream.seek(index);
    }

    @Override
    public int size() {
        return stream.size();
    }

    @Override
    public String getSourceName() {
        return stream.getSourceName();
    }
}
