/*
 * Unchecked exception for table metadata that cannot be found. It is keyed either by guid and
 * context database, or by the full guid alone.
 */
package com.rallavex.bigmeta.parse.exception;

public class MissingMetadataException extends RuntimeException {

    public MissingMetadataException(String tableGuid, String contextDb) {
        super("[MISSING METADATA] tableGuid: " + tableGuid + ", contextDb: " + contextDb);
    }

    public MissingMetadataException(String tableFullGuid) {
        super("[MISSING METADATA] tableFullGuid: " + tableFullGuid);
    }
}
