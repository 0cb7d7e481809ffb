package com.rallavex.bigmeta.mining.propagation.exception;

import com.rallavex.bigmeta.common.exception.BigMetaErrorCode;
import com.rallavex.bigmeta.common.exception.BigMetaException;

/**
 * Thrown when a record the propagation needs is not found.
 */
public class RecordNotFoundException extends BigMetaException {

    public RecordNotFoundException(BigMetaErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
