package com.rallavex.bigmeta.custom;

import lombok.Data;

/**
 * @desc 解析消息：一次解析请求的 JSON 消息体
 */
@Data
public class ParseMessage {

    private String traceId;

    private ParseMessageContent content;
}
