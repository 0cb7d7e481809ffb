/*
 * Labels an ingestion message as normal, a retry, or the finishing message.
 */
package com.rallavex.bigmeta.ingestion;

public enum IngestionMsgType {
    /**
     * 普通消息
     */
    NORMAL,
    /**
     * 重试消息
     */
    NORMAL_RETRY,
    /**
     * 结束消息
     */
    FINISH
}
