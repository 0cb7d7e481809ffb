package com.rallavex.bigmeta.mining.propagation.exception;

import com.rallavex.bigmeta.common.exception.BigMetaErrorCode;
import com.rallavex.bigmeta.common.exception.BigMetaException;

/**
 * Thrown when a rule can not be executed.
 */
public class RuleExecuteException extends BigMetaException {

    public RuleExecuteException(BigMetaErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
