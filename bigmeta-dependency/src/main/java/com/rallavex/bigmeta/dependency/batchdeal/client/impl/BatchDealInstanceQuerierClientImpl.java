/*
 * Runs a batch-deal instance search against the remote service whose base address comes from the
 * bigddg.url property. It posts the request as JSON and rejects a reply containing the text
 * "request failed". It then decodes the reply envelope with Jackson and returns the page it
 * carries once the envelope reports success. Each call builds a fresh HTTP helper and
 * ObjectMapper, so the configured URL is the only state the class holds.
 */
package com.rallavex.bigmeta.dependency.batchdeal.client.impl;

import com.rallavex.bigmeta.common.exception.AssertUtils;
import com.rallavex.bigmeta.common.exception.CommonErrorCode;
import com.rallavex.bigmeta.common.util.HttpUtils;
import com.rallavex.bigmeta.dependency.base.BigddgResult;
import com.rallavex.bigmeta.dependency.base.PageResultDTO;
import com.rallavex.bigmeta.dependency.batchdeal.client.BatchDealInstanceQuerierClient;
import com.rallavex.bigmeta.dependency.batchdeal.dto.BatchDealInstanceDTO;
import com.rallavex.bigmeta.dependency.batchdeal.request.SearchBatchDealInstanceReq;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class BatchDealInstanceQuerierClientImpl implements BatchDealInstanceQuerierClient {

    private static final Logger log = LoggerFactory.getLogger(BatchDealInstanceQuerierClientImpl.class);

    @Value("${bigddg.url}")
    private String bigddgUrl;


    @Override
    public PageResultDTO<BatchDealInstanceDTO> search(SearchBatchDealInstanceReq searchBatchDealInstanceReq)
            throws JsonProcessingException {

        String url = bigddgUrl + "/bigddg/api/batchDeal/search";
        HttpUtils httpUtils = HttpUtils.builder().url(url)
                .addHeader("Content-Type", "application/json;charset=utf-8");
        String resultStr = httpUtils.post(searchBatchDealInstanceReq).sync();

        // The marker text is checked before parsing, so a body containing it is reported as an
        // integration error instead of reaching the JSON parser.
        AssertUtils.isFalse(StringUtils.contains(resultStr, "request failed"),
                CommonErrorCode.INTEGRATION_ERROR, "批处理实例列表查询失败");

        ObjectMapper objectMapper = new ObjectMapper();
        // The anonymous TypeReference keeps the full generic type, so Jackson builds
        // BatchDealInstanceDTO objects inside the page rather than plain maps.
        TypeReference<BigddgResult<PageResultDTO<BatchDealInstanceDTO>>> typeReference =
                new TypeReference<BigddgResult<PageResultDTO<BatchDealInstanceDTO>>>(){};
        BigddgResult<PageResultDTO<BatchDealInstanceDTO>> result =
                objectMapper.readValue(resultStr,typeReference);

        AssertUtils.isTrue(result.getSuccess(), CommonErrorCode.INTEGRATION_ERROR, "提交批处理实例失败");

        return result.getData();
    }

}
