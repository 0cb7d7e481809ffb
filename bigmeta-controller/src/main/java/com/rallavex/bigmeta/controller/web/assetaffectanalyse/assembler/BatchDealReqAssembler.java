/*
 * Builds the request objects sent to the batch-deal service. Two create variants cover trace-crop
 * analysis and the download of affect-analysis results. Submit, finish and fail requests refer to
 * an instance by its id. Create requests carry a fixed code, a name, a no-callback config and the
 * serialized original request, while finish and fail attach their data as extra-info entries.
 */
package com.rallavex.bigmeta.controller.web.assetaffectanalyse.assembler;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.request.ExportAffectedAssetRequest;
import com.rallavex.bigmeta.controller.web.assettracecrop.request.CreateAssetTraceCropAnalyseTaskRequest;
import com.rallavex.bigmeta.dependency.batchdeal.request.BatchDealCallbackConfig;
import com.rallavex.bigmeta.dependency.batchdeal.request.CallbackType;
import com.rallavex.bigmeta.dependency.batchdeal.request.CreateBatchDealInstanceReq;
import com.rallavex.bigmeta.dependency.batchdeal.request.FailBatchDealInstanceReq;
import com.rallavex.bigmeta.dependency.batchdeal.request.FinishBatchDealInstanceReq;
import com.rallavex.bigmeta.dependency.batchdeal.request.SubmitBatchDealInstanceReq;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 批量处理请求对象组装器
 **/
@Component
public class BatchDealReqAssembler {

    private static final Logger log = LoggerFactory.getLogger(BatchDealReqAssembler.class);

    public FinishBatchDealInstanceReq buildFinishBatchDealInstance(String batchDealInstanceId, String fileId) {
        FinishBatchDealInstanceReq req = new FinishBatchDealInstanceReq();
        req.setBatchDealInstanceId(batchDealInstanceId);
        // The produced file id travels as the "fileId" extra-info entry next to the instance id.
        req.addExtraInfo("fileId", fileId);
        return req;
    }

    public SubmitBatchDealInstanceReq buildSubmitBatchDealInstanceReq(String batchDealInstanceId) {
        SubmitBatchDealInstanceReq req = new SubmitBatchDealInstanceReq();
        req.setBatchDealInstanceId(batchDealInstanceId);
        return req;
    }

    public CreateBatchDealInstanceReq buildCreateBatchDealInstanceReq(CreateAssetTraceCropAnalyseTaskRequest request) {
        CreateBatchDealInstanceReq req = new CreateBatchDealInstanceReq();
        req.setCode("TRACE_CROP_ANALYSE");
        // The task name is the asset id followed by a fixed Chinese suffix. A null asset id still
        // yields a name, with "null" as its prefix.
        req.setName(request.getAssetId() + "溯源裁剪分析");

        BatchDealCallbackConfig config = new BatchDealCallbackConfig();
        config.setType(CallbackType.NO_CALLBACK);
        req.setCallbackConfig(config);

        // The whole request is stored as a fastjson JSON string under the "request" key.
        req.addExtraInfo("request", JSON.toJSONString(request));
        return req;
    }

    public CreateBatchDealInstanceReq buildCreateBatchDealInstanceReq(ExportAffectedAssetRequest request,
                                                                      String fileName) {

        CreateBatchDealInstanceReq req = new CreateBatchDealInstanceReq();
        req.setCode("ASSET_AFFECT_ANALYSE_RESULT_DOWNLOAD");
        // Unlike the trace-crop variant, the instance name is the caller's file name rather than
        // one derived from the asset id.
        req.setName(fileName);

        BatchDealCallbackConfig config = new BatchDealCallbackConfig();
        config.setType(CallbackType.NO_CALLBACK);
        req.setCallbackConfig(config);

        req.addExtraInfo("request", JSON.toJSONString(request));
        return req;
    }

    public FailBatchDealInstanceReq buildFailBatchDealInstanceReq(String batchDealInstanceId,
                                                                  String exceptionMsg) {
        FailBatchDealInstanceReq req = new FailBatchDealInstanceReq();
        req.setBatchDealInstanceId(batchDealInstanceId);
        // The error text is recorded under a key specific to the result download, whatever
        // instance id is passed.
        req.addExtraInfo("assetAffectAnalyseResultDownloadExceptionMsg", exceptionMsg);
        return req;
    }
}
