package com.rallavex.bigmeta.dependency.batchdeal.request;

import com.rallavex.bigmeta.dependency.base.BaseRequest;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.ToString;

/**
 * Marks an instance as started.
 */
@ToString
@Data
public class SubmitBatchDealInstanceReq extends BaseRequest {

    /**
     * 批处理实例id
     */
    @NotBlank(message = "batchDealInstanceId is not null")
    private String batchDealInstanceId;
}
