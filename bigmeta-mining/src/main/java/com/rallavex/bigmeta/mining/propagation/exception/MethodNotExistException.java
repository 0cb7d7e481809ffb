package com.rallavex.bigmeta.mining.propagation.exception;

import com.rallavex.bigmeta.common.exception.BigMetaErrorCode;
import com.rallavex.bigmeta.common.exception.BigMetaException;

/**
 * Thrown when a method looked up by reflection does not exist.
 */
public class MethodNotExistException extends BigMetaException {

    public MethodNotExistException(BigMetaErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
