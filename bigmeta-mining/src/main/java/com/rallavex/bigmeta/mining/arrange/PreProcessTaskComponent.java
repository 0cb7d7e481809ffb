/*
 * Prepares a SampleTaskModel for classification as a LiteFlow node. It records an INIT row, loads
 * the column's sample data and turns each JSON value into a string. It then looks up the column
 * entity and copies its name, description, version and data type onto the model before recording
 * LOAD_SAMPLE_DATA_FINISH. Each failure path inserts a LOAD_SAMPLE_DATA_FAILED row and throws
 * BigMetaException. The sample list and column fields set here are what
 * ClassificationTaskComponent reads to build its ColumnData.
 */
package com.rallavex.bigmeta.mining.arrange;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.arrange.ArrangeTaskDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.SampleDataDO;
import com.rallavex.bigmeta.dao.mapper.rdms.ArrangeTaskMapper;
import com.rallavex.bigmeta.mining.enums.ClassificationTaskTypeEnum;
import com.rallavex.bigmeta.mining.enums.TaskStatusEnum;
import com.rallavex.bigmeta.mining.model.SampleTaskModel;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.SampleDataService;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;
import com.rallavex.bigmeta.service.req.SampleDataRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.yomahub.liteflow.annotation.LiteflowComponent;
import com.yomahub.liteflow.core.NodeComponent;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@LiteflowComponent("pre_process_task")
public class PreProcessTaskComponent extends NodeComponent {

    private static final Logger LOGGER = LoggerFactory.getLogger(PreProcessTaskComponent.class);

    @Autowired private SampleDataService sampleDataService;

    @Autowired private EntityColumnService entityColumnService;

    @Autowired private ArrangeTaskMapper arrangeTaskMapper;

    @Override
    public void process() {
        SampleTaskModel taskModel = this.getRequestData();
        // The sample request is keyed by tenant, column guid and the version the model arrived
        // with.
        SampleDataRequest request = new SampleDataRequest();
        request.setTenantId(taskModel.getTenantId());
        request.setColumnGuid(taskModel.getColumnGuid());
        request.setColumnVersion(taskModel.getColumnVersion());

        // 先插入 初始化的 状态
        SampleDataDO sampleDataDO;
        // The INIT insert and the sample lookup share one try block. A failure in either writes a
        // LOAD_SAMPLE_DATA_FAILED row and is rethrown as TASK_EXECUTE_FAILED with the cause
        // attached.
        try {
            ArrangeTaskDO taskDO =
                    buildArrangeTaskDO(taskModel, TaskStatusEnum.INIT);
            arrangeTaskMapper.insert(taskDO);

            sampleDataDO = sampleDataService.selectSampleData(request);
        } catch (Exception e) {
            LogUtils.error(
                    LOGGER,
                    "Load sample data from service catch exception as tenantId is {} and columnGuid is {}",
                    taskModel.getTenantId(),
                    taskModel.getColumnGuid(),
                    e);
            ArrangeTaskDO failedTaskDO =
                    buildArrangeTaskDO(taskModel, TaskStatusEnum.LOAD_SAMPLE_DATA_FAILED);
            failedTaskDO.setErrorMsg(e.getMessage());
            arrangeTaskMapper.insert(failedTaskDO);
            throw new BigMetaException(MiningErrorCode.TASK_EXECUTE_FAILED, e);
        }

        // With no sample data a LOAD_SAMPLE_DATA_FAILED row is written and the node throws
        // NOT_FOUND_SAMPLE_DATA, so the chain does not go on.
        if (null == sampleDataDO) {
            // This throw sits outside any try block, so NOT_FOUND_SAMPLE_DATA reaches the caller
            // unwrapped, with the column guid as its argument.
            LogUtils.error(
                    LOGGER,
                    "Can not load sample data from service as tenantId is {} and columnGuid is {}",
                    taskModel.getTenantId(),
                    taskModel.getColumnGuid());
            ArrangeTaskDO failedTaskDO =
                    buildArrangeTaskDO(taskModel, TaskStatusEnum.LOAD_SAMPLE_DATA_FAILED);
            failedTaskDO.setErrorMsg("sample data not found");
            arrangeTaskMapper.insert(failedTaskDO);
            throw new BigMetaException(
                    MiningErrorCode.NOT_FOUND_SAMPLE_DATA, new Object[] {taskModel.getColumnGuid()});
        }

        // asText gives the text of string nodes and the printed form of numbers and booleans, and
        // an empty string for object or array nodes. For example, content ["ab", 12, true] becomes
        // ["ab", "12", "true"]. Empty strings later become null value wrappers in
        // ClassificationTaskComponent.
        List<String> samplingDataList = new ArrayList<>(sampleDataDO.getContent().size());
        for (JsonNode jsonNode : sampleDataDO.getContent()) {
            samplingDataList.add(jsonNode.asText());
        }

        try {
            // The sample list is stored before the entity lookup, so it stays on the model even
            // when this block fails.
            taskModel.setSamplingDataList(samplingDataList);

            EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
            entityColumnRequest.setGuid(taskModel.getColumnGuid());
            entityColumnRequest.setTenantId(taskModel.getTenantId());
            entityColumnRequest.setVersion(taskModel.getColumnVersion());
            EntityColumnDO entityColumnDO = entityColumnService.selectEntityColumn(entityColumnRequest);
            // A missing entity throws PARAMS_CHECK_ERROR_1 with a message naming guid and version.
            // The catch below rewraps it as TASK_EXECUTE_FAILED after writing a failed row.
            if (entityColumnDO == null) {
                LogUtils.error(
                        LOGGER,
                        "not found the column entity, columnGuid:{}, columnVersion:{}",
                        taskModel.getColumnGuid(),
                        taskModel.getColumnVersion());
                throw new BigMetaException(
                        SystemErrorCode.PARAMS_CHECK_ERROR_1,
                        new Object[] {
                            String.format(
                                    "column entity not found,guid is {%s},version is {%s}",
                                    taskModel.getColumnGuid(), taskModel.getColumnVersion())
                        });
            }

            // 列名称 备注 类型填入
            taskModel.setColumnName(entityColumnDO.getName());
            taskModel.setColumnDesc(entityColumnDO.getDescription());
            // The version is replaced by the entity's, so the FINISH row and later nodes use that
            // value rather than the requested one.
            taskModel.setColumnVersion(entityColumnDO.getVersion());
            taskModel.setColumnType(entityColumnDO.getDataType());

            ArrangeTaskDO taskDO =
                    buildArrangeTaskDO(taskModel, TaskStatusEnum.LOAD_SAMPLE_DATA_FINISH);
            arrangeTaskMapper.insert(taskDO);
        } catch (Exception e) {
            // Covers the entity lookup, the field copy and the FINISH insert; the original
            // exception is attached as the cause.
            LogUtils.error(
                    LOGGER,
                    e,
                    "Pre processing task failed,taskModel guid and version is {}:{}",
                    taskModel.getColumnGuid(),
                    taskModel.getColumnVersion());
            ArrangeTaskDO taskDO =
                    buildArrangeTaskDO(taskModel, TaskStatusEnum.LOAD_SAMPLE_DATA_FAILED);
            taskDO.setErrorMsg(e.getMessage());
            arrangeTaskMapper.insert(taskDO);

            throw new BigMetaException(MiningErrorCode.TASK_EXECUTE_FAILED, e);
        }
    }

    /**
     * Sets no result column, only tenant, task type CLASSIFICATION_TASK, status, column guid and
     * version.
     */
    @NotNull
    private ArrangeTaskDO buildArrangeTaskDO(
            SampleTaskModel taskModel, TaskStatusEnum taskStatusEnum) {
        ArrangeTaskDO taskDO = new ArrangeTaskDO();
        taskDO.setTenantId(taskModel.getTenantId());
        taskDO.setTaskType(ClassificationTaskTypeEnum.CLASSIFICATION_TASK.name());
        taskDO.setTaskStatus(taskStatusEnum.name());
        taskDO.setColGuid(taskModel.getColumnGuid());
        taskDO.setColDataVersion(taskModel.getColumnVersion());
        return taskDO;
    }
}
