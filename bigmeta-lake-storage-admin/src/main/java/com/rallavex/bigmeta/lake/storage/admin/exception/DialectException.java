/*
 * Dialect-level BigMetaException that passes its error code and format arguments straight to the
 * base class.
 */
package com.rallavex.bigmeta.lake.storage.admin.exception;

import com.rallavex.bigmeta.common.exception.BigMetaErrorCode;
import com.rallavex.bigmeta.common.exception.BigMetaException;

public class DialectException extends BigMetaException {

    public DialectException(BigMetaErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    /**
     * Never returns normally; the Object return type lets a call stand where an expression is
     * expected.
     */
    public static Object  throwEx(BigMetaErrorCode code, String errorMsg){
        throw new DialectException(code, errorMsg);
    }

}
