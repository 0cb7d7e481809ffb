/*
 * Runs column classification as a LiteFlow node: the request's SampleTaskModel is turned into a
 * ColumnData and passed to ClassificationPipeline. The column guid, version and classification
 * codes are then copied into the chain's ClassificationResultModel context bean. Progress is
 * recorded by inserting ArrangeTaskDO rows and never updating them, so a successful run leaves a
 * CLASSIFICATION_ING row followed by a CLASSIFICATION_FINISH row, and a failure leaves a
 * CLASSIFICATION_FAILED row. The request model is changed in place, so later nodes see its
 * classify result, task type and emptied sample list.
 */
package com.rallavex.bigmeta.mining.arrange;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.arrange.ArrangeTaskDO;
import com.rallavex.bigmeta.dao.mapper.rdms.ArrangeTaskMapper;
import com.rallavex.bigmeta.mining.classification.data.ColumnData;
import com.rallavex.bigmeta.mining.classification.data.ValueWrapper;
import com.rallavex.bigmeta.mining.classification.pipeline.ClassificationPipeline;
import com.rallavex.bigmeta.mining.classification.pipeline.ClassificationResult;
import com.rallavex.bigmeta.mining.classification.pipeline.ClassificationResultItem;
import com.rallavex.bigmeta.mining.enums.ClassificationTaskTypeEnum;
import com.rallavex.bigmeta.mining.enums.TaskStatusEnum;
import com.rallavex.bigmeta.mining.model.ClassificationResultModel;
import com.rallavex.bigmeta.mining.model.SampleTaskModel;
import com.yomahub.liteflow.annotation.LiteflowComponent;
import com.yomahub.liteflow.core.NodeComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@LiteflowComponent("classification_task")
public class ClassificationTaskComponent extends NodeComponent {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClassificationTaskComponent.class);

    @Autowired private ClassificationPipeline classificationPipeline;

    @Autowired private ArrangeTaskMapper arrangeTaskMapper;

    @Override
    public void process() {
        SampleTaskModel sampleTaskModel = this.getRequestData();
        try {

            // 构建 Data
            ColumnData columnData = buildColumnData(sampleTaskModel);

            // The in-progress row is inserted after ColumnData is built but before the pipeline
            // runs. Its result column holds any classify result already on the model, joined by
            // commas.
            arrangeTaskMapper.insert(buildArrangeTaskDO(sampleTaskModel,
                    TaskStatusEnum.CLASSIFICATION_ING));

            ClassificationResult classificationResult = classificationPipeline.execute(columnData);
            // The context bean is cast to ClassificationResultModel, so the chain must be started
            // with that context type.
            ClassificationResultModel classificationResultModel =
                    (ClassificationResultModel) this.getSlot().getContextBean();
            classificationResultModel.setGuid(classificationResult.getColumnGuid());
            classificationResultModel.setDataVersion(classificationResult.getVersion());
            List<ClassificationResultItem> resultItemList =
                    classificationResult.getResultItemList();

            // 有分类标签结果
            if (CollectionUtils.isNotEmpty(resultItemList)) {
                // Only reached for a non-empty item list; otherwise tagValue and classifyResult
                // keep whatever they held. Codes keep pipeline order and duplicates, e.g. items
                // coded A, A, B give [A, A, B] on both models.
                List<String> classificationCodes =
                        resultItemList.stream()
                                .map(ClassificationResultItem::getClassificationCode)
                                .collect(Collectors.toList());
                classificationResultModel.setTagValue(classificationCodes);
                sampleTaskModel.setClassifyResult(classificationCodes);
            }

            // 设置任务类型为"分类任务"
            sampleTaskModel.setTaskType(ClassificationTaskTypeEnum.CLASSIFICATION_TASK);

            // 置空采样的值
            sampleTaskModel.setSamplingDataList(Collections.emptyList());
            // Because classifyResult is set by now, buildArrangeTaskDO fills result with the
            // comma-joined codes (A,B), and the next line replaces that with the JSON array of
            // tagValue (["A","B"]). With no items, result is the JSON of whatever tagValue the
            // context bean already held.
            ArrangeTaskDO taskDO =
                    buildArrangeTaskDO(sampleTaskModel, TaskStatusEnum.CLASSIFICATION_FINISH);
            taskDO.setResult(JSON.toJSONString(classificationResultModel.getTagValue()));
            arrangeTaskMapper.insert(taskDO);

        } catch (Exception e) {
            // Any exception from building the data, the inserts or the pipeline lands here. The
            // cause is logged together with the request model as JSON, and its message goes into
            // errorMsg. The thrown BigMetaException is built from the error code alone.
            LogUtils.error(
                    LOGGER,
                    "Classification task failed as sample task model is {}",
                    JSON.toJSONString(sampleTaskModel),
                    e);
            ArrangeTaskDO taskDO =
                    buildArrangeTaskDO(sampleTaskModel, TaskStatusEnum.CLASSIFICATION_FAILED);
            taskDO.setErrorMsg(e.getMessage());
            // If this insert itself throws, that exception propagates instead of the
            // BigMetaException.
            arrangeTaskMapper.insert(taskDO);

            throw new BigMetaException(MiningErrorCode.TASK_EXECUTE_FAILED);
        }
    }

    /**
     * A null or empty sample list gives an empty, mutable value list rather than null.
     */
    private ColumnData buildColumnData(SampleTaskModel sampleTaskModel) {

        ColumnData columnData = new ColumnData();

        // 构建 ValueWrapper 列表
        List<String> samplingDataList = sampleTaskModel.getSamplingDataList();
        if (CollectionUtils.isNotEmpty(samplingDataList)) {
            List<ValueWrapper> valueWrapperList =
                    samplingDataList.stream()
                            .map(this::buildValueWrapper)
                            .collect(Collectors.toList());
            columnData.setValueWrapperList(valueWrapperList);
        } else {
            columnData.setValueWrapperList(new ArrayList<>());
        }

        // 构建 ColumnData 的属性
        columnData.setColumnGuid(sampleTaskModel.getColumnGuid());

        columnData.setName(sampleTaskModel.getColumnName());
        columnData.setType(sampleTaskModel.getColumnType());
        columnData.setDesc(sampleTaskModel.getColumnDesc());

        columnData.setVersion(sampleTaskModel.getColumnVersion());
        columnData.setTenantId(sampleTaskModel.getTenantId());

        return columnData;
    }

    /**
     * Blank or null samples map to null, so the value list keeps one entry per sample, e.g. ["x",
     * " "] becomes [wrapper(x), null].
     */
    private ValueWrapper buildValueWrapper(String originValue) {

        if (StringUtils.isBlank(originValue)) {
            return null;
        }

        ValueWrapper valueWrapper = new ValueWrapper();
        valueWrapper.setValue(originValue);
        return valueWrapper;
    }

    /**
     * Task type is fixed to CLASSIFICATION_TASK; result is set only when the classify list is
     * non-empty.
     */
    private ArrangeTaskDO buildArrangeTaskDO(
            SampleTaskModel commonTaskModel, TaskStatusEnum taskStatusEnum) {
        ArrangeTaskDO taskDO = new ArrangeTaskDO();
        taskDO.setTenantId(commonTaskModel.getTenantId());
        taskDO.setTaskType(ClassificationTaskTypeEnum.CLASSIFICATION_TASK.name());
        taskDO.setTaskStatus(taskStatusEnum.name());
        taskDO.setColGuid(commonTaskModel.getColumnGuid());
        taskDO.setColDataVersion(commonTaskModel.getColumnVersion());
        List<String> classifyList = commonTaskModel.getClassifyResult();
        if (CollectionUtils.isNotEmpty(classifyList)) {
            taskDO.setResult(String.join(",", classifyList));
        }
        return taskDO;
    }
}
