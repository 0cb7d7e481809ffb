/*
 * Unchecked exception for an unsupported scope, tagged with the given SQL type.
 */
package com.rallavex.bigmeta.parse.exception;

public class UnSupportScopeException extends RuntimeException {

    public UnSupportScopeException(final String sqlType) {
        super("[UnSupportScopeException] " + sqlType);
    }
}
