/*
 * Unchecked exception for a failed HTTP request; it puts "[HTTP FAILED] " before the caller's
 * text.
 */
package com.rallavex.bigmeta.parse.exception;

public class HttpRequestFailedException extends RuntimeException {

    public HttpRequestFailedException(final String errorMessage) {
        super("[HTTP FAILED] " + errorMessage);
    }

}
