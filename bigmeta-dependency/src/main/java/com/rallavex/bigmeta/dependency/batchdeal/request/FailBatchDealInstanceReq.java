/*
 * Request body for marking one batch-deal instance as failed, identified by its id, with optional
 * string extras.
 */
package com.rallavex.bigmeta.dependency.batchdeal.request;

import com.rallavex.bigmeta.dependency.base.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class FailBatchDealInstanceReq extends BaseRequest {

    /**
     * 批处理实例id
     */
    @NotBlank(message = "batchDealInstanceId is not null")
    private String batchDealInstanceId;

    /**
     * 额外信息
     */
    private Map<String, String> extraInfo = new HashMap<>();

    /**
     * Recreates the map if a setter left it null; a repeated key overwrites the earlier value.
     */
    public void addExtraInfo(String key, String val) {
        if(extraInfo == null) {
            extraInfo = new HashMap<>();
        }
        extraInfo.put(key,val);
    }
}
