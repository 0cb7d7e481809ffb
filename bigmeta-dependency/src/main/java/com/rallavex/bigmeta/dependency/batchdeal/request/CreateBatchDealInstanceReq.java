package com.rallavex.bigmeta.dependency.batchdeal.request;

import com.rallavex.bigmeta.dependency.base.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.ToString;

/**
 * Creates a batch deal instance of a kind (code) under a display name; bigddg answers with the new
 * instance id.
 */
@ToString
@Data
public class CreateBatchDealInstanceReq extends BaseRequest {

    /**
     * 批处理类型编码
     */
    @NotBlank(message = "code is not null")
    private String code;

    /**
     * 批处理实例名称
     */
    @NotBlank(message = "name is not null")
    private String name;

    /**
     * 回调配置
     */
    private BatchDealCallbackConfig callbackConfig;

    /**
     * 额外信息
     */
    private Map<String, String> extraInfo = new HashMap<>();

    public void addExtraInfo(String key, String val) {
        if (extraInfo == null) {
            extraInfo = new HashMap<>();
        }
        extraInfo.put(key, val);
    }
}
