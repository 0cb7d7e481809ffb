/*
 * Unchecked exception naming a variable key for which no value was found.
 */
package com.rallavex.bigmeta.parse.exception;

public class MissingVariableException extends RuntimeException {

    public MissingVariableException(final String key) {
        super("[MISSING VARIABLE] variable key : " + key);
    }
}
