/*
 * Unchecked exception for an unsupported schema, tagged with the given SQL type.
 */
package com.rallavex.bigmeta.parse.exception;

public class UnSupportSchemaException extends RuntimeException {

    public UnSupportSchemaException(final String sqlType) {
        super("[UnSupportSchemaException] " + sqlType);
    }
}
