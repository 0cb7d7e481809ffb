/*
 * Serves two POST endpoints under "assetAlterAffectAnalyse" that report which assets are affected
 * when a table or column is altered: a paged search and a full export to a spreadsheet. Both run
 * checkAssetAlreadyExists first, then turn the request into a command with
 * assetAlterAffectAnalyseCmdAssembler and hand it to assetAlterAffectAnalyseManager. Search maps
 * the result to a page of view objects on the request thread. Export registers a batch-deal
 * instance and returns its id at once. A pooled thread then calls submit, runs the analysis,
 * builds and uploads the Excel file, and calls finish, or calls fail if anything is thrown.
 */
package com.rallavex.bigmeta.controller.web.assetaffectanalyse;

import com.rallavex.bigmeta.assetaffectanalyse.AssetAffectAnalyseResult;
import com.rallavex.bigmeta.atlas.service.ColumnAtlasReadService;
import com.rallavex.bigmeta.atlas.service.TableAtlasReadService;
import com.rallavex.bigmeta.biz.assetaffectanalyse.manager.AssetAffectAnalyseManager;
import com.rallavex.bigmeta.common.exception.AnalyseErrorCode;
import com.rallavex.bigmeta.common.exception.AssertUtils;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.assembler.AlterAffectedAssetDataItemAssembler;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.assembler.AlterAffectedAssetVoAssembler;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.assembler.AssetAlterAffectAnalyseCmdAssembler;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.assembler.BatchDealReqAssembler;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.request.ExportAffectedAssetRequest;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.request.SearchAffectedAssetRequest;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.vo.AlterAffectedAssetVo;
import com.rallavex.bigmeta.controller.web.base.PageResult;
import com.rallavex.bigmeta.controller.web.global.BaseResponse;
import com.rallavex.bigmeta.dependency.batchdeal.client.BatchDealInstanceServiceClient;
import com.rallavex.bigmeta.dependency.file.client.FileServiceClient;
import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.lineage.AssetType;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.cmd.AssetAlterAffectAnalyseByAllCmd;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.cmd.AssetAlterAffectAnalyseByPagingCmd;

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

@RestController
@RequestMapping("assetAlterAffectAnalyse")
public class AssetAlterAffectAnalyseController {

    /**
     * Static logger, also used inside the export task on pool threads.
     */
    private static final Logger               log = LoggerFactory.getLogger(AssetAlterAffectAnalyseController.class);

    @Resource
    private AssetAffectAnalyseManager       assetAlterAffectAnalyseManager;

    @Resource
    private AssetAlterAffectAnalyseCmdAssembler assetAlterAffectAnalyseCmdAssembler;

    @Resource
    private AlterAffectedAssetVoAssembler       alterAffectedAssetVoAssembler;

    /**
     * Shared pool that runs export tasks; exportAffectedAsset returns without waiting for the task
     * it submits here.
     */
    @Resource
    private ThreadPoolExecutor threadPoolExecutor;

    /**
     * Tracks the lifecycle of each export job: create on the request thread, then submit and
     * finish or fail from the pool thread.
     */
    @Resource
    private BatchDealInstanceServiceClient batchDealInstanceServiceClient;

    @Resource
    private FileServiceClient fileServiceClient;

    @Resource
    private BatchDealReqAssembler batchDealReqAssembler;

    @Resource
    private AlterAffectedAssetDataItemAssembler alterAffectedAssetDataItemAssembler;

    @Resource
    private TableAtlasReadService tableAtlasReadService;

    @Resource
    private ColumnAtlasReadService columnAtlasReadService;

    /**
     * 搜索受影响资产
     */
    @PostMapping("searchAffectedAsset")
    public BaseResponse<PageResult<AlterAffectedAssetVo>> searchAffectedAsset(HttpServletRequest httpServletRequest,
                                                                              @RequestBody @Valid SearchAffectedAssetRequest request) {
        // Runs before any command is built, so an unsupported type or an unknown asset reaches
        // neither the assembler nor the manager.
        this.checkAssetAlreadyExists(AssetType.constructorId(request.getAssetType(), request.getAssetId()));

        AssetAlterAffectAnalyseByPagingCmd cmd = assetAlterAffectAnalyseCmdAssembler.assemble(request);

        // Page size and number are passed alongside the command rather than inside it, and only
        // this path pages; export uses alterAnalyseOfAll.
        AssetAffectAnalyseResult assetAffectAnalyseResult = assetAlterAffectAnalyseManager.alterAnalyseOfPaging(cmd, request.getPageSize(), request.getPageNum());

        PageResult<AlterAffectedAssetVo> alterAffectedAssetVoPageResult = alterAffectedAssetVoAssembler.assemble(assetAffectAnalyseResult, request);
        return BaseResponse.success(alterAffectedAssetVoPageResult);
    }

    /**
     * 导出受影响资产
     */
    @PostMapping("/exportAffectedAsset")
    public BaseResponse<String> exportAffectedAsset(HttpServletRequest httpServletRequest,
                                                    @RequestBody @Valid ExportAffectedAssetRequest request) {
        // Same check as search, done synchronously so an invalid asset fails the HTTP call instead
        // of creating a batch-deal instance.
        this.checkAssetAlreadyExists(AssetType.constructorId(request.getAssetType(), request.getAssetId()));

        // Built on the request thread and captured by the task below, together with request and
        // batchDealInstanceId.
        AssetAlterAffectAnalyseByAllCmd cmd = assetAlterAffectAnalyseCmdAssembler.assemble(request);

        // 创建export异步任务，
        String batchDealInstanceId = batchDealInstanceServiceClient.create(batchDealReqAssembler.buildCreateBatchDealInstanceReq(request, this.buildTaskName(AssetType.constructorId(request.getAssetType(), request.getAssetId()))));

        threadPoolExecutor.execute(() -> {
            // Declared outside the try so the finally block can delete it; it stays null when a
            // failure happens before the Excel file is written.
            File file = null;
            try {
                log.info(String.format("开始执行导出受影响资产列表异步任务 batchDealInstanceId=%s", batchDealInstanceId));
                // 确认任务开始
                batchDealInstanceServiceClient.submit(batchDealReqAssembler.buildSubmitBatchDealInstanceReq(batchDealInstanceId));
                // 搜索资产
                AssetAffectAnalyseResult assetAffectAnalyseResult = assetAlterAffectAnalyseManager.alterAnalyseOfAll(cmd);
                // 组装文件
                file = alterAffectedAssetDataItemAssembler.assembleToExcel(assetAffectAnalyseResult, this.buildTaskName(AssetType.constructorId(request.getAssetType(), request.getAssetId())));
                // 上传文件
                String fileId = fileServiceClient.importFile(file);
                // 确认任务完成
                batchDealInstanceServiceClient.finish(batchDealReqAssembler.buildFinishBatchDealInstance(batchDealInstanceId, fileId));
            } catch (BigMetaException e) {
                // Both catch branches send the full stack trace to fail; only this branch also
                // logs the exception message.
                log.error(String.format("执行导出受影响资产列表异步任务 出现业务异常 batchDealInstanceId=%s message=%s", batchDealInstanceId, e.getMessage()), e);
                // 确认任务失败
                batchDealInstanceServiceClient.fail(batchDealReqAssembler.buildFailBatchDealInstanceReq(batchDealInstanceId, ExceptionUtils.getStackTrace(e)));
            } catch (Throwable e) {
                // Catching Throwable rather than Exception also covers Errors, so any failure
                // before finish completes leads to a fail call on the instance.
                log.error(String.format("执行导出受影响资产列表异步任务 出现未知异常 batchDealInstanceId=%s", batchDealInstanceId), e);
                // 确认任务失败
                batchDealInstanceServiceClient.fail(batchDealReqAssembler.buildFailBatchDealInstanceReq(batchDealInstanceId, ExceptionUtils.getStackTrace(e)));
            } finally {
                // Runs after finish or fail. The traceId removal below matters because pool
                // threads are reused and would otherwise carry one task's MDC value into the next.
                log.info(String.format("完成执行导出受影响资产列表异步任务 batchDealInstanceId=%s", batchDealInstanceId));
                // 删除文件
                if (file != null) {
                    // The file only needs to exist until importFile has uploaded it; the boolean
                    // result of delete is ignored.
                    file.delete();
                }

                //清除traceId
                MDC.remove("traceId");
            }
        });
        // The id is returned before the export ends; the outcome is recorded later through finish
        // or fail on this instance.
        return BaseResponse.success(batchDealInstanceId);
    }

    /**
     * Accepts only TABLE and COLUMN ids, then looks the id up for the session tenant in the
     * matching read service. detailAll returns a map keyed by id, and a missing key gives null,
     * which is reported as ASSET_NOT_FOUND.
     */
    public void checkAssetAlreadyExists(AssetId assetId) {
        AssertUtils.isTrue(Arrays.asList(AssetType.TABLE, AssetType.COLUMN).contains(assetId.getType()), AnalyseErrorCode.ASSET_TYPE_NOT_SUPPORT_ANALYSE_ERROR, "");
        if (assetId.getType() == AssetType.TABLE) {
            AssertUtils.isNotNull(tableAtlasReadService.detailAll(SessionUtil.getTenantId(), Arrays.asList(assetId.getId())).get(assetId.getId()), AnalyseErrorCode.ASSET_NOT_FOUND, "");

        } else {
            AssertUtils.isNotNull(columnAtlasReadService.detailAll(SessionUtil.getTenantId(), Arrays.asList(assetId.getId())).get(assetId.getId()), AnalyseErrorCode.ASSET_NOT_FOUND, "");

        }
    }

    /**
     * Builds the name used both for the batch-deal instance and as the temp-file prefix. A table
     * uses its name. A column uses the last two dot-separated segments of its id, so at least two
     * segments are required. For example, id "db.orders.amount" gives "orders.amount".
     */
    public String buildTaskName(AssetId assetId) {
        String displayAssetName;
        if (assetId.getType() == AssetType.TABLE) {
            displayAssetName = assetId.getName();
        } else {
            // 字段取 id 的最后两段（表名.字段名）
            String[] parts = assetId.getId().split("\\.");
            // With parts = ["db", "orders", "amount"], length 3, this joins parts[1] and parts[2].
            displayAssetName = parts[parts.length - 2] + "." + parts[parts.length - 1];
        }
        // The type description and a fixed suffix follow the asset name, so two assets with the
        // same display name and type get the same task name.
        return String.format("%s %s 影响分析结果", displayAssetName, assetId.getType().getDesc());
    }
}
