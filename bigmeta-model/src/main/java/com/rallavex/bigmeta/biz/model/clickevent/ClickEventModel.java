/*
 * Plain click-event record; Lombok generates its accessors, equals, hashCode and toString, and
 * extData holds free-form fastjson JSON.
 */
package com.rallavex.bigmeta.biz.model.clickevent;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

@Data
public class ClickEventModel {
    private String clickId;
    private String clickEvent;
    private Long clickTime;
    private String traceId;
    private String userUuid;
    private JSONObject extData;
}
