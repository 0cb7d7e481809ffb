/*
 * Two POST endpoints live under assetTraceCrop. createAnalyseTask checks the asset while the
 * request is open, creates a batch-deal instance and returns that instance's id at once. A pooled
 * thread then submits the instance, runs partTrace on the asset, builds an Excel file, uploads it
 * and finishes the instance with the file id. If a step throws, the thread instead marks the
 * instance failed with the stack trace, and it clears assetDataCollRepository on every exit.
 * testDecide ignores its request body and calls mockTrace with null.
 */
package com.rallavex.bigmeta.controller.web.assettracecrop;

import com.rallavex.bigmeta.atlas.service.ColumnAtlasReadService;
import com.rallavex.bigmeta.atlas.service.TableAtlasReadService;
import com.rallavex.bigmeta.biz.datacoll.manager.AssetDataCollDecideManager;
import com.rallavex.bigmeta.biz.datacoll.manager.AssetDataCollIdentifyManager;
import com.rallavex.bigmeta.common.exception.AnalyseErrorCode;
import com.rallavex.bigmeta.common.exception.AssertUtils;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.trace.TraceIdGenerator;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.assembler.BatchDealReqAssembler;
import com.rallavex.bigmeta.controller.web.assettracecrop.assembler.AssetTraceCropDataItemAssembler;
import com.rallavex.bigmeta.controller.web.assettracecrop.request.CreateAssetTraceCropAnalyseTaskRequest;
import com.rallavex.bigmeta.controller.web.assettracecrop.request.DecideAssetTraceCropRequest;
import com.rallavex.bigmeta.controller.web.global.BaseResponse;
import com.rallavex.bigmeta.dependency.batchdeal.client.BatchDealInstanceServiceClient;
import com.rallavex.bigmeta.dependency.file.client.FileServiceClient;
import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.lineage.AssetType;
import com.rallavex.bigmeta.service.datacoll.repository.AssetDataCollRepository;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 导出溯源裁剪
 */
@RestController
@RequestMapping("assetTraceCrop")
public class AssetTraceCropController {

    private static final Logger log = LoggerFactory.getLogger(AssetTraceCropController.class);

    @Resource
    private TableAtlasReadService tableAtlasReadService;

    @Resource
    private ColumnAtlasReadService columnAtlasReadService;

    @Resource
    private BatchDealInstanceServiceClient batchDealInstanceServiceClient;

    @Resource
    private BatchDealReqAssembler batchDealReqAssembler;

    /**
     * This is the executor on which createAnalyseTask runs the trace, export and upload work after
     * the HTTP call returns.
     */
    @Resource
    private ThreadPoolExecutor threadPoolExecutor;

    @Resource
    private FileServiceClient fileServiceClient;

    @Resource
    private AssetTraceCropDataItemAssembler assetTraceCropDataItemAssembler;

    @Resource
    private AssetDataCollIdentifyManager assetDataCollIdentifyManager;

    @Resource
    private AssetDataCollDecideManager assetDataCollDecideManager;

    @Resource
    private AssetDataCollRepository assetDataCollRepository;


    @PostMapping("createAnalyseTask")
    public BaseResponse<String> createAnalyseTask(HttpServletRequest servletRequest,
                                                  @RequestBody @Valid CreateAssetTraceCropAnalyseTaskRequest request) {
        // The check runs before create, so an asset it rejects never gets a batch instance.
        checkAssetAlreadyExists(AssetType.constructorId(request.getAssetType(), request.getAssetId()));
        String batchDealInstanceId = batchDealInstanceServiceClient.create(
                batchDealReqAssembler.buildCreateBatchDealInstanceReq(request));
        // The lambda captures request and batchDealInstanceId and keeps running after the response
        // is sent, so progress is visible only through the instance's submit, finish or fail
        // updates.
        threadPoolExecutor.execute(() -> {
            // The file is declared outside try so that finally can delete whatever assembleToExcel
            // produced, even when the upload or finish step threw.
            File file = null;
            try {
                // The trace id is put in this pool thread's MDC for its log lines and removed in
                // finally, because a reused thread would otherwise carry it into its next task.
                MDC.put("traceId", TraceIdGenerator.generate());
                log.info(String.format("开始执行导出溯源裁剪分析异步任务 batchDealInstanceId=%s", batchDealInstanceId));
                // 开始设置进度
                batchDealInstanceServiceClient.submit(
                        batchDealReqAssembler.buildSubmitBatchDealInstanceReq(batchDealInstanceId));
                // Trace, export, upload and finish run in this order, and an exception at any step
                // skips the rest and goes to a catch below.
                assetDataCollIdentifyManager.partTrace(
                        AssetType.constructorId(request.getAssetType(), request.getAssetId()));
                file = assetTraceCropDataItemAssembler.assembleToExcel(
                        AssetType.constructorId(request.getAssetType(), request.getAssetId()));
                String fileId = fileServiceClient.importFile(file);
                batchDealInstanceServiceClient.finish(
                        batchDealReqAssembler.buildFinishBatchDealInstance(batchDealInstanceId, fileId));
            } catch (BigMetaException e) {
                // A BigMetaException and any other Throwable are handled the same way: the error
                // is logged and the instance is failed with the full stack trace text, and only
                // the log message differs.
                log.error(String.format("执行导出溯源裁剪分析异步任务 出现业务异常 batchDealInstanceId=%s message=%s", batchDealInstanceId, e.getMessage()), e);
                batchDealInstanceServiceClient.fail(
                        batchDealReqAssembler.buildFailBatchDealInstanceReq(batchDealInstanceId,
                                ExceptionUtils.getStackTrace(e)));
            } catch (Throwable e) {
                log.error(String.format("执行导出溯源裁剪分析异步任务 出现未知异常 batchDealInstanceId=%s", batchDealInstanceId), e);
                batchDealInstanceServiceClient.fail(
                        batchDealReqAssembler.buildFailBatchDealInstanceReq(batchDealInstanceId,
                                ExceptionUtils.getStackTrace(e)));
            } finally {
                log.info(String.format("完成执行导出溯源裁剪分析异步任务 batchDealInstanceId=%s", batchDealInstanceId));
                MDC.remove("traceId");
                // 删除本地文件
                if (file != null) {
                    file.delete();
                }
                // This runs on every exit path, success or failure, before the thread is handed
                // back to the pool.
                assetDataCollRepository.clear();
            }
        });
        // The id is returned without waiting for the pooled task, so the export may still be
        // running or may yet fail.
        return BaseResponse.success(batchDealInstanceId);
    }

    @PostMapping("testDecide")
    public BaseResponse<Boolean> testDecide(HttpServletRequest servletRequest,
                                                  @RequestBody @Valid DecideAssetTraceCropRequest request) {
        // The validated request is never read, mockTrace is called with null, and the response
        // always carries a null Boolean.
        assetDataCollIdentifyManager.mockTrace(null);
        return BaseResponse.success(null);
    }

    /**
     * Only TABLE or COLUMN ids are accepted; the id is looked up through the matching atlas read
     * service for the session tenant, and ASSET_NOT_FOUND is asserted when the returned map has no
     * entry for it.
     */
    public void checkAssetAlreadyExists(AssetId assetId) {
        AssertUtils.isTrue(Arrays.asList(AssetType.TABLE, AssetType.COLUMN).contains(assetId.getType()),
                AnalyseErrorCode.ASSET_TYPE_NOT_SUPPORT_ANALYSE_ERROR, "");
        if (assetId.getType() == AssetType.TABLE) {
            AssertUtils.isNotNull(tableAtlasReadService.detailAll(SessionUtil.getTenantId(),
                            Arrays.asList(assetId.getId()))
                    .get(assetId.getId()), AnalyseErrorCode.ASSET_NOT_FOUND, "");
        } else {
            AssertUtils.isNotNull(columnAtlasReadService.detailAll(SessionUtil.getTenantId(),
                            Arrays.asList(assetId.getId()))
                    .get(assetId.getId()), AnalyseErrorCode.ASSET_NOT_FOUND, "");
        }
    }

}
