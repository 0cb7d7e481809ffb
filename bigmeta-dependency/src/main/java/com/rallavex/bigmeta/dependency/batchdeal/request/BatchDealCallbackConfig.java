package com.rallavex.bigmeta.dependency.batchdeal.request;

import com.rallavex.bigmeta.dependency.base.BaseRequest;

import lombok.Data;

/**
 * How bigddg calls back when an instance ends.
 */
@Data
public class BatchDealCallbackConfig extends BaseRequest {

    private CallbackType type;
}
