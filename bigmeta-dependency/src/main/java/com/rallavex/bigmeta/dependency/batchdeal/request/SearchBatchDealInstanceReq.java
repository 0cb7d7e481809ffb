package com.rallavex.bigmeta.dependency.batchdeal.request;

import com.rallavex.bigmeta.dependency.base.BaseRequest;

import lombok.Data;
import lombok.ToString;

/**
 * Pages through the instances of one kind (code); pageNum counts from 1.
 */
@ToString
@Data
public class SearchBatchDealInstanceReq extends BaseRequest {

    private String code;

    private Integer pageNum;

    private Integer pageSize;
}
