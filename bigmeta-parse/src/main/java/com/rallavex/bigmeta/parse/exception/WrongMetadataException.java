/*
 * Unchecked exception for wrong metadata; its message is prefixed with a tag.
 */
package com.rallavex.bigmeta.parse.exception;

public class WrongMetadataException extends RuntimeException {

    public WrongMetadataException(String message) {
        super("[WRONG METADATA]" + message);
    }
}
