package com.rallavex.bigmeta.mining.propagation.exception;

import com.rallavex.bigmeta.common.exception.BigMetaErrorCode;
import com.rallavex.bigmeta.common.exception.BigMetaException;

/**
 * Thrown when no operator is registered under a name.
 */
public class OperatorNotFoundException extends BigMetaException {

    public OperatorNotFoundException(BigMetaErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
