package com.rallavex.bigmeta.graphservice.enums;

/**
 * No code field, so only the constant name identifies a status.
 */
public enum IngestionDataStatusEnum {
    //初始化
    INIT,
    //成功
    SUCCESS,
    //失败
    FAILURE
}
