/*
 * Unchecked exception for parse failures, with or without an underlying cause.
 */
package com.rallavex.bigmeta.parse.exception;

public class ParseException extends RuntimeException {

    public ParseException(Throwable cause, String errorMsg) {
        super(errorMsg, cause);
    }

    public ParseException(final String errorMsg) {
        super(errorMsg);
    }
}
