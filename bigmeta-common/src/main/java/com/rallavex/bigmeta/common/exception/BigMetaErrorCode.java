/*
 * Contract for error enums; getCode returns the message lookup key.
 */
package com.rallavex.bigmeta.common.exception;

public interface BigMetaErrorCode {
    String getCode();

}
