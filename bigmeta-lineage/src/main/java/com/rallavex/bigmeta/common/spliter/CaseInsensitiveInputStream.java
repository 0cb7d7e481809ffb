package com.rallavex.bigmeta.common.spliter;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.IntStream;

/**
 * Char stream of the statement splitters: the delimiter lexers see the input upper-cased, so
 * keywords match in any case, while token text keeps the input as written.
 */
public class CaseInsensitiveInputStream extends ANTLRInputStream {

    public CaseInsensitiveInputStream(String input) {
        super(input);
    }

    @Override
    public int LA(int i) {
        int c = super.LA(i);
        if (c == 0 || c == IntStream.EOF) {
            return c;
        }
        return Character.toUpperCase(c);
    }
}
