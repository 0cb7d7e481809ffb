/*
 * Lombok bean for one relation from srcGuid to dstGuid; fold is a primitive that defaults to false
 * and is never null.
 */
package com.rallavex.bigmeta.service.res;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

@Data
public class RelationResponse {
    private String srcGuid;
    private String dstGuid;
    private String relationTypeCode;
    private Long rank;
    private JSONObject properties;
    private boolean fold = false;
}
