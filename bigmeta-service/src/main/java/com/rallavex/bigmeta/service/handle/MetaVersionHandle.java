/*
 * Submits metadata version requests to MetaVersionService and turns its failures into log entries
 * instead of exceptions. batchSubmit splits large inputs into chunks, and doBatchRequest sends
 * each chunk in one call. When that call throws, doBatchRequest falls back to item-by-item
 * submission through requestVersion. Only the single-version query lets service exceptions reach
 * callers.
 */
package com.rallavex.bigmeta.service.handle;

import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.lake.metaversion.service.MetaVersionService;
import com.rallavex.bigmeta.lake.metaversion.service.vo.MetaVersionSubmitRequest;
import com.rallavex.bigmeta.metalake.model.MetaVersionModel;
import com.rallavex.bigmeta.metalake.model.VersionId;
import com.rallavex.bigmeta.service.constant.GraphConstant;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MetaVersionHandle {
    private static final Logger LOGGER = LoggerFactory.getLogger(MetaVersionHandle.class);

    @Resource
    MetaVersionService metaVersionService;

    /**
     * Returns the submitted version model, or null when the service throws, so callers must check
     * for null.
     */
    public MetaVersionModel requestVersion(MetaVersionSubmitRequest metaVersionSubmitRequest) {
        try {
            return metaVersionService.submit(metaVersionSubmitRequest);
        } catch (Exception e) {
            LogUtils.warn(LOGGER, "request version failure, baseRelationVertexDO: {} ",
                    JsonObjectUtil.toString(metaVersionSubmitRequest));
            return null;
        }
    }

    /**
     * 批量版本提交，达到500的批次，再分成500一批
     * @param request
     * @return
     */
    public List<MetaVersionModel> batchSubmit(List<MetaVersionSubmitRequest> request) {
        List<MetaVersionModel> metaVersionModelList = Lists.newArrayList();
        // Inputs strictly smaller than the limit go out in one call, and request must not be null.
        // With a limit of 500, 1200 requests become chunks of 500, 500 and 200, while exactly 500
        // takes the partition path as one chunk.
        if (request.size() < GraphConstant.BATCH_REQUEST_VERSION_MAX_SIZE) {
            List<MetaVersionModel> metaVersionModels = doBatchRequest(request);
            // isEmpty also covers a null result from the service.
            if (CollectionUtils.isEmpty(metaVersionModels)) {
                return metaVersionModelList;
            }
            metaVersionModelList.addAll(metaVersionModels);
        } else {
            List<List<MetaVersionSubmitRequest>> partition = Lists.partition(request, GraphConstant.BATCH_REQUEST_VERSION_MAX_SIZE);
            for (List<MetaVersionSubmitRequest> partitionRequestList : partition) {
                List<MetaVersionModel> metaVersionModels = doBatchRequest(partitionRequestList);
                // A chunk that yields nothing is skipped so later chunks still run.
                if (CollectionUtils.isEmpty(metaVersionModels)) {
                    continue;
                }
                metaVersionModelList.addAll(metaVersionModels);
            }
        }
        return metaVersionModelList;
    }

    private List<MetaVersionModel> doBatchRequest(List<MetaVersionSubmitRequest> request) {
        // Initialized here because when batchSubmit throws the assignment never happens, and the
        // fallback loop adds to this empty list.
        List<MetaVersionModel> metaVersionModelList = Lists.newArrayList();
        try {
            metaVersionModelList = metaVersionService.batchSubmit(request);
        } catch (Exception e) {
            LogUtils.warn(LOGGER, "batch request version failure, downgrade request ");
            // Requests that fail individually are dropped, so the result can be shorter than the
            // input and no longer lines up with it by position.
            for (MetaVersionSubmitRequest metaVersionSubmitRequest : request) {
                MetaVersionModel metaVersionModel = requestVersion(metaVersionSubmitRequest);
                if (metaVersionModel != null) {
                    metaVersionModelList.add(metaVersionModel);
                }
            }
        }
        return metaVersionModelList;
    }

    /**
     * There is no catch here, so service exceptions propagate to the caller.
     */
    public MetaVersionModel requestSpecifyVersionContent(Long tenantId, String guid, Long version) {
        return metaVersionService.query(new Guid(new TenantId(tenantId), guid), new VersionId(version));
    }

    /**
     * 移除元数据版本
     * @param tenantId  当前租户ID
     * @param guid 元数据 guid
     */
    public void removeVersion(Long tenantId, String guid) {
        // Missing identifiers make removal a silent no-op.
        if (tenantId == null || StringUtils.isBlank(guid)) {
            return;
        }
        try {
            long startTime = System.currentTimeMillis();
            metaVersionService.remove(new Guid(new TenantId(tenantId), guid));

            // Logs the elapsed wall-clock milliseconds of the remove call.
            LogUtils.info(LOGGER, "removeVersion , cost: {}, tenantId:{}, guid:{}",
                    (System.currentTimeMillis() - startTime), tenantId, guid);
        } catch (Exception e) {
            // Failure is only logged, so the caller cannot tell the version was not removed.
            LogUtils.warn(LOGGER, "remove version failure, tenantId:{}, guid:{} ", tenantId, guid);
        }
    }

}
