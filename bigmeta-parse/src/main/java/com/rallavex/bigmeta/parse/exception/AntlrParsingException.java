package com.rallavex.bigmeta.parse.exception;

import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * A syntax error found while lexing or parsing with ANTLR, with the line and column it was found
 * at. It is a ParseCancellationException, so callers report it as a syntax error.
 */
public class AntlrParsingException extends ParseCancellationException {

    private final int lineNumber;

    private final int columnNumber;

    public AntlrParsingException(String message, RecognitionException cause, int lineNumber, int columnNumber) {
        super("line " + lineNumber + ":" + (columnNumber + 1) + ": " + message, cause);
        this.lineNumber = lineNumber;
        this.columnNumber = columnNumber + 1;
    }

    public AntlrParsingException(String message) {
        super(message);
        this.lineNumber = 1;
        this.columnNumber = 1;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public int getColumnNumber() {
        return columnNumber;
    }
}
