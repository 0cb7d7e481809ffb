/*
 * Triggers an immediate ingestion of the request's column at its recorded version and logs the
 * attempt as a SAMPLE_TASK row in the arrange-task table. Success and failure both insert a row
 * with status RE_SAMPLING; only the failure row carries the error message, and the failure is then
 * rethrown as a BigMetaException with TASK_EXECUTE_FAILED, so the flow node fails.
 */
package com.rallavex.bigmeta.mining.arrange;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.arrange.ArrangeTaskDO;
import com.rallavex.bigmeta.dao.mapper.rdms.ArrangeTaskMapper;
import com.rallavex.bigmeta.ingestion.apis.PipelineService;
import com.rallavex.bigmeta.mining.enums.ClassificationTaskTypeEnum;
import com.rallavex.bigmeta.mining.enums.TaskStatusEnum;
import com.rallavex.bigmeta.mining.model.CommonTaskModel;
import com.yomahub.liteflow.annotation.LiteflowComponent;
import com.yomahub.liteflow.core.NodeComponent;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Sample Component
 *
 */
@LiteflowComponent("sample_task")
public class SampleTaskComponent extends NodeComponent {
    private static final Logger LOGGER = LoggerFactory.getLogger(SampleTaskComponent.class);

    @Autowired
    private PipelineService pipelineService;
    @Autowired
    private ArrangeTaskMapper arrangeTaskMapper;

    @Override
    public void process() {
        CommonTaskModel commonTaskModel = this.getRequestData();
        try {
            // Ingestion comes first, so no row is written until it returns or throws; if the
            // success insert itself throws, the catch block inserts a second row holding that
            // error.
            pipelineService.immediateIngestion(commonTaskModel.getColumnGuid(), GuidUtils.DbEntityTypeEnum.COLUMN,
                                               commonTaskModel.getTenantId(), commonTaskModel.getColumnVersion());
            //插入采样成功数据
            ArrangeTaskDO taskDO = buildArrangeTaskDO(commonTaskModel, TaskStatusEnum.RE_SAMPLING);
            arrangeTaskMapper.insert(taskDO);
        } catch (Exception e) {
            LogUtils.error(LOGGER, "Sample task catch exception as commonTaskModel is {}", JSON.toJSONString(commonTaskModel), e);
            ArrangeTaskDO taskDO = buildArrangeTaskDO(commonTaskModel, TaskStatusEnum.RE_SAMPLING);
            taskDO.setErrorMsg(e.getMessage());
            arrangeTaskMapper.insert(taskDO);
            throw new BigMetaException(MiningErrorCode.TASK_EXECUTE_FAILED, e);
        }
    }

    /**
     * Same mapping as the propagation component's builder except for the SAMPLE_TASK type: tenant,
     * column guid and version are copied, and a non-empty classify list is comma-joined.
     */
    private ArrangeTaskDO buildArrangeTaskDO(CommonTaskModel commonTaskModel, TaskStatusEnum taskStatusEnum) {
        ArrangeTaskDO taskDO = new ArrangeTaskDO();
        taskDO.setTenantId(commonTaskModel.getTenantId());
        taskDO.setTaskType(ClassificationTaskTypeEnum.SAMPLE_TASK.name());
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
