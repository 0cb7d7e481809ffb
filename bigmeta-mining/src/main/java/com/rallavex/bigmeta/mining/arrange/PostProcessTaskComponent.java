/*
 * Records the end of propagation as a LiteFlow node: it inserts a PROPAGATION_FINISH row for the
 * column in the request's CommonTaskModel. On failure it inserts a PROPAGATION_FAILED row and
 * rethrows with the cause attached. It does no other work, so its only effect is the inserted row.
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
import com.yomahub.liteflow.core.NodeComponent;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@LiteflowComponent("post_process_task")
public class PostProcessTaskComponent extends NodeComponent {
    private static final Logger LOGGER = LoggerFactory.getLogger(PostProcessTaskComponent.class);

    @Resource
    private ArrangeTaskMapper arrangeTaskMapper;

    @Override
    public void process() throws Exception {

        CommonTaskModel commonTaskModel = this.getRequestData();

        try {
            // Building or inserting the row can fail. The catch then tries a second insert, and if
            // that one also throws, its exception escapes instead of the BigMetaException.
            ArrangeTaskDO taskDO =
                    buildArrangeTaskDO(commonTaskModel, TaskStatusEnum.PROPAGATION_FINISH);
            arrangeTaskMapper.insert(taskDO);
        } catch (Exception e) {
            LogUtils.error(
                    LOGGER,
                    "Post process task catch exception as result model is {} ",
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
     * Rows from this node carry task type PROPAGATION_TASK, while the other nodes here use
     * CLASSIFICATION_TASK. Result is the comma-joined classify list, e.g. [A, B] gives A,B, and
     * stays unset when the list is null or empty.
     */
    @NotNull
    private ArrangeTaskDO buildArrangeTaskDO(
            CommonTaskModel commonTaskModel, TaskStatusEnum statusEnum) {
        ArrangeTaskDO taskDO = new ArrangeTaskDO();
        taskDO.setTenantId(commonTaskModel.getTenantId());
        taskDO.setTaskType(ClassificationTaskTypeEnum.PROPAGATION_TASK.name());
        taskDO.setTaskStatus(statusEnum.name());
        taskDO.setColGuid(commonTaskModel.getColumnGuid());
        taskDO.setColDataVersion(commonTaskModel.getColumnVersion());
        List<String> classifyResult = commonTaskModel.getClassifyResult();
        if (CollectionUtils.isNotEmpty(classifyResult)) {
            taskDO.setResult(String.join(",", classifyResult));
        }
        return taskDO;
    }
}
