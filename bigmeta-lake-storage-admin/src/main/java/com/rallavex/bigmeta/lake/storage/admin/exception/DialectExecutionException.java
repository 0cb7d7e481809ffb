/*
 * Adds no behaviour to DialectException and forwards code and arguments unchanged, so callers can
 * catch it separately.
 */
package com.rallavex.bigmeta.lake.storage.admin.exception;

import com.rallavex.bigmeta.common.exception.BigMetaErrorCode;

public class DialectExecutionException extends DialectException {

    public DialectExecutionException(BigMetaErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
