/*
 * Sends the write operations on a batch-deal instance to the remote service at the bigddg.url
 * property. create, submit, fail and finish follow the same steps. Each posts its request as JSON
 * to its own endpoint and rejects a body containing "request failed". It then parses the reply
 * with fastjson into a BigddgResult and asserts that it reports success. Only create reads
 * anything back: the instance id from the reply's data, plus a separate error for a duplicate
 * instance name.
 */
package com.rallavex.bigmeta.dependency.batchdeal.client.impl;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.exception.AnalyseErrorCode;
import com.rallavex.bigmeta.common.exception.AssertUtils;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.CommonErrorCode;
import com.rallavex.bigmeta.common.util.HttpUtils;
import com.rallavex.bigmeta.dependency.base.BigddgResult;
import com.rallavex.bigmeta.dependency.batchdeal.client.BatchDealInstanceServiceClient;
import com.rallavex.bigmeta.dependency.batchdeal.request.CreateBatchDealInstanceReq;
import com.rallavex.bigmeta.dependency.batchdeal.request.FailBatchDealInstanceReq;
import com.rallavex.bigmeta.dependency.batchdeal.request.FinishBatchDealInstanceReq;
import com.rallavex.bigmeta.dependency.batchdeal.request.SubmitBatchDealInstanceReq;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class BatchDealInstanceServiceClientImpl implements BatchDealInstanceServiceClient {

    private static final Logger log = LoggerFactory.getLogger(BatchDealInstanceServiceClientImpl.class);

    /**
     * Base address shared by all four endpoints; each method appends its own path to it.
     */
    @Value("${bigddg.url}")
    private String bigddgUrl;

    @Override
    public String create(CreateBatchDealInstanceReq createBatchDealInstanceReq) {

        String url = bigddgUrl + "/bigddg/api/batchDeal/createInstance";
        HttpUtils httpUtils = HttpUtils.builder().url(url)
                .addHeader("Content-Type", "application/json;charset=utf-8");
        String resultStr = httpUtils.post(createBatchDealInstanceReq).sync();
        // Checked before parsing, so a body containing the failure marker is reported as an
        // integration error rather than handed to fastjson.
        AssertUtils.isFalse(StringUtils.contains(resultStr, "request failed"),
                CommonErrorCode.INTEGRATION_ERROR, "创建批处理实例失败");

        // With the raw BigddgResult type the data field is untyped, so a JSON string in it arrives
        // as a String, which the cast on return depends on.
        BigddgResult bigddgResult = JSON.parseObject(resultStr, BigddgResult.class);
        // A failed reply whose error code is INSTANCE_NAME_ALREADY becomes ANALYSE_ALREADY_ERROR
        // before the general check. This lets callers tell a duplicate name apart from other
        // integration errors; any other failure falls through to the assertion below.
        if(!bigddgResult.getSuccess() && StringUtils.equals(bigddgResult.getErrorCode(), "INSTANCE_NAME_ALREADY")) {
            throw new BigMetaException(AnalyseErrorCode.ANALYSE_ALREADY_ERROR);
        }
        AssertUtils.isTrue(bigddgResult.getSuccess(), CommonErrorCode.INTEGRATION_ERROR, "创建批处理实例失败");

        return (String)bigddgResult.getData();
    }

    @Override
    public void submit(SubmitBatchDealInstanceReq submitBatchDealInstanceReq) {

        String url = bigddgUrl + "/bigddg/api/batchDeal/submitInstance";
        HttpUtils httpUtils = HttpUtils.builder().url(url)
                .addHeader("Content-Type", "application/json;charset=utf-8");
        String resultStr = httpUtils.post(submitBatchDealInstanceReq).sync();
        AssertUtils.isFalse(StringUtils.contains(resultStr, "request failed"),
                CommonErrorCode.INTEGRATION_ERROR, "创建批处理实例失败");


        // Submit returns nothing, so the success flag is the only part of the reply that is used.
        BigddgResult bigddgResult = JSON.parseObject(resultStr, BigddgResult.class);
        AssertUtils.isTrue(bigddgResult.getSuccess(), CommonErrorCode.INTEGRATION_ERROR, "提交批处理实例失败");
    }

    @Override
    public void fail(FailBatchDealInstanceReq failBatchDealInstanceReq) {
        String url = bigddgUrl + "/bigddg/api/batchDeal/failInstance";
        HttpUtils httpUtils = HttpUtils.builder().url(url)
                .addHeader("Content-Type", "application/json;charset=utf-8");
        String resultStr = httpUtils.post(failBatchDealInstanceReq).sync();
        AssertUtils.isFalse(StringUtils.contains(resultStr, "request failed"),
                CommonErrorCode.INTEGRATION_ERROR, "创建批处理实例失败");

        // As in submit, only the success flag of the reply is read; its data is ignored.
        BigddgResult bigddgResult = JSON.parseObject(resultStr, BigddgResult.class);
        AssertUtils.isTrue(bigddgResult.getSuccess(), CommonErrorCode.INTEGRATION_ERROR, "失败批处理实例请求失败");
    }


    @Override
    public void finish(FinishBatchDealInstanceReq finishBatchDealInstanceReq) {

        String url = bigddgUrl + "/bigddg/api/batchDeal/finishInstance";
        HttpUtils httpUtils = HttpUtils.builder().url(url)
                .addHeader("Content-Type", "application/json;charset=utf-8");
        String resultStr = httpUtils.post(finishBatchDealInstanceReq).sync();
        AssertUtils.isFalse(StringUtils.contains(resultStr, "request failed"),
                CommonErrorCode.INTEGRATION_ERROR, "创建批处理实例失败");

        // Same envelope check as fail; a false success flag becomes an integration error.
        BigddgResult bigddgResult = JSON.parseObject(resultStr, BigddgResult.class);
        AssertUtils.isTrue(bigddgResult.getSuccess(), CommonErrorCode.INTEGRATION_ERROR, "完成批处理实例请求失败");
    }
}
