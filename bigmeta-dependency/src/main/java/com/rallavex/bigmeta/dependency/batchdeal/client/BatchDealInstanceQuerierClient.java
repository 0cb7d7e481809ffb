/*
 * Declares the paged conditional search over batch-deal instances: a search request goes in, a
 * page of instance DTOs comes back, and a JSON parsing failure surfaces as
 * JsonProcessingException.
 */
package com.rallavex.bigmeta.dependency.batchdeal.client;

import com.rallavex.bigmeta.dependency.base.PageResultDTO;
import com.rallavex.bigmeta.dependency.batchdeal.dto.BatchDealInstanceDTO;
import com.rallavex.bigmeta.dependency.batchdeal.request.SearchBatchDealInstanceReq;
import com.fasterxml.jackson.core.JsonProcessingException;

public interface BatchDealInstanceQuerierClient {

    /**
     * 条件查询
     * @param searchReq 查询请求
     * @return 分页查询结果
     */
    PageResultDTO<BatchDealInstanceDTO> search(SearchBatchDealInstanceReq searchReq) throws JsonProcessingException;
}
