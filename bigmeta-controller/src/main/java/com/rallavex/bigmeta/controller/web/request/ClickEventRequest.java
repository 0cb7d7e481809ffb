/*
 * Carries one click event: its id and name, a Long click time, trace and user ids, and free-form
 * fastjson extra data.
 */
package com.rallavex.bigmeta.controller.web.request;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

/**
 * 埋点数据属性
 */
@Data
public class ClickEventRequest {
    private String clickId;
    private String clickEvent;
    private Long clickTime;
    private String traceId;
    private String userUuid;
    private JSONObject extData;
}
