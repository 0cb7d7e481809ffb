/*
 * Chooses the next LiteFlow node after propagation. processCond returns the node id
 * post_process_task when the request's task context holds no unknown guids, and sample_task when
 * it does. A failure while reading the context writes a PROPAGATION_FAILED row and throws, so no
 * branch is taken.
 */
package com.rallavex.bigmeta.mining.arrange;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.arrange.ArrangeTaskDO;
import com.rallavex.bigmeta.dao.mapper.rdms.ArrangeTaskMapper;
import com.rallavex.bigmeta.mining.enums.ClassificationTaskTypeEnum;
import com.rallavex.bigmeta.mining.enums.TaskStatusEnum;
import com.rallavex.bigmeta.mining.model.CommonTaskModel;
import com.yomahub.liteflow.annotation.LiteflowComponent;
import com.yomahub.liteflow.core.NodeCondComponent;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@LiteflowComponent("propagation_merge_task")
public class PropagationMergeTaskComponent extends NodeCondComponent {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(PropagationMergeTaskComponent.class);

    @Autowired private ArrangeTaskMapper arrangeTaskMapper;

    /**
     * These strings are returned as node ids, so they must match the ids of nodes in the chain;
     * POST_PROCESS_TASK matches PostProcessTaskComponent.
     */
    public static final String SAMPLE_TASK = "sample_task";
    public static final String POST_PROCESS_TASK = "post_process_task";

    @Override
    public String processCond() throws Exception {
        CommonTaskModel commonTaskModel = this.getRequestData();

        try {
            Map<Object, Object> taskContext = commonTaskModel.getTaskContext();
            // A null or empty context routes straight to post processing, and no row is inserted
            // on this path.
            if (null == taskContext || taskContext.isEmpty()) {
                return POST_PROCESS_TASK;
            }

            // The value under unknownGuidList must be a Set; any other type throws
            // ClassCastException, which the catch turns into a PROPAGATION_FAILED row. A missing
            // key gives null, which counts as empty.
            Set<String> needSampleGuids = (Set<String>) taskContext.get("unknownGuidList");
            if (!CollectionUtils.isNotEmpty(needSampleGuids)) {
                return POST_PROCESS_TASK;
            }

            // For example, a context holding unknownGuidList = {g1} routes to sample_task.
            return SAMPLE_TASK;

        } catch (Exception e) {
            LogUtils.error(
                    LOGGER,
                    "Propagation merge task catch exception,commonTaskModel is {}",
                    JSON.toJSONString(commonTaskModel),
                    e);
            ArrangeTaskDO taskDO =
                    buildArrangeTaskDO(commonTaskModel, TaskStatusEnum.PROPAGATION_FAILED);
            taskDO.setErrorMsg(e.getMessage());
            arrangeTaskMapper.insert(taskDO);
            throw new BigMetaException(MiningErrorCode.TASK_EXECUTE_FAILED, e);
        }
    }

    /**
     * Rows from this node carry task type CLASSIFICATION_TASK with a PROPAGATION_ status. Result
     * is the comma-joined classify list when that list is non-empty.
     */
    private ArrangeTaskDO buildArrangeTaskDO(
            CommonTaskModel commonTaskModel, TaskStatusEnum taskStatusEnum) {
        ArrangeTaskDO taskDO = new ArrangeTaskDO();
        taskDO.setTenantId(commonTaskModel.getTenantId());
        taskDO.setTaskType(ClassificationTaskTypeEnum.CLASSIFICATION_TASK.name());
        taskDO.setTaskStatus(taskStatusEnum.name());
        taskDO.setColGuid(commonTaskModel.getColumnGuid());
        taskDO.setColDataVersion(commonTaskModel.getColumnVersion());
        List<String> classifyResult = commonTaskModel.getClassifyResult();
        if (CollectionUtils.isNotEmpty(classifyResult)) {
            taskDO.setResult(String.join(",", classifyResult));
        }
        return taskDO;
    }
}
