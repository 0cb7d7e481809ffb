/*
 * Declares the write operations on a batch-deal instance. create returns the new instance's id,
 * while submit, fail and finish each send one request and return nothing, so the implementation
 * can report failure only by throwing. The fail and finish requests name their instance through
 * its batchDealInstanceId.
 */
package com.rallavex.bigmeta.dependency.batchdeal.client;

import com.rallavex.bigmeta.dependency.batchdeal.request.CreateBatchDealInstanceReq;
import com.rallavex.bigmeta.dependency.batchdeal.request.FailBatchDealInstanceReq;
import com.rallavex.bigmeta.dependency.batchdeal.request.FinishBatchDealInstanceReq;
import com.rallavex.bigmeta.dependency.batchdeal.request.SubmitBatchDealInstanceReq;

public interface BatchDealInstanceServiceClient {

    /**
     * 创建批处理实例
     * @param createBatchDealInstanceReq 请求
     * @return 批处理实例Id
     */
    String create(CreateBatchDealInstanceReq createBatchDealInstanceReq);

    /**
     * 提交批处理实例
     * @param submitBatchDealInstanceReq 请求
     */
    void submit(SubmitBatchDealInstanceReq submitBatchDealInstanceReq);

    /**
     * 失败批处理实例
     * @param failBatchDealInstanceReq 请求
     */
    void fail(FailBatchDealInstanceReq failBatchDealInstanceReq);

    /**
     * 完成批处理实例
     * @param finishBatchDealInstanceReq 请求
     */
    void finish(FinishBatchDealInstanceReq finishBatchDealInstanceReq);

}
