/*
 * Turns each sample-data message in a batch into a SampleTaskModel and runs the LiteFlow chain
 * "data_classification" on it, one message at a time. getModel parses the JSON with fastjson and
 * reads columnGuid and columnVersion from its content map. Any failure, whether bad format, a
 * failed chain or an exception, is handled the same way per message. For a normal batch the raw
 * message is republished to the sample-data ".DLT" topic and the loop continues. For a batch read
 * back from that topic (fromDlt true), a BigMetaException is thrown instead, which ends processing
 * of the remaining messages.
 */
package com.rallavex.bigmeta.mining.arrange.impl;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.mapper.rdms.DlqMapper;
import com.rallavex.bigmeta.mining.arrange.Executor;
import com.rallavex.bigmeta.mining.arrange.listener.MessageProducer;
import com.rallavex.bigmeta.mining.enums.ClassificationTaskTypeEnum;
import com.rallavex.bigmeta.mining.model.ClassificationResultModel;
import com.rallavex.bigmeta.mining.model.SampleDataMessageModel;
import com.rallavex.bigmeta.mining.model.SampleTaskModel;
import com.yomahub.liteflow.core.FlowExecutor;
import com.yomahub.liteflow.flow.LiteflowResponse;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: 处理采样数据行为数据的逻辑
 **/
@Service
public class ClassificationHandler implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClassificationHandler.class);
    private static final Logger MESSAGE_LOGGER = LoggerFactory.getLogger("KafkaMessageContent");

    /**
     * Keys read from the message's content map in getModel.
     */
    public static final String COLUMN_VERSION = "columnVersion";
    public static final String COLUMN_GUID = "columnGuid";
    @Autowired
    private FlowExecutor flowExecutor;
    @Autowired
    private MessageProducer messageProducer;
    @Autowired
    private DlqMapper dlqMapper;

    /**
     * 消息处理
     *
     * @param messageContent messageContent
     */
    @Override
    public void handler(List<String> messageContent, Boolean fromDlt) {
        // A null or empty batch returns before anything is logged.
        if (CollectionUtils.isEmpty(messageContent)) {
            return;
        }
        if (LOGGER.isInfoEnabled()) {
            LogUtils.info(LOGGER, "Receive msg from kafka,content is {}", messageContent);
        }
        for (String message : messageContent) {
            // Blank entries are dropped without being sent to the dead-letter topic.
            if (StringUtils.isBlank(message)) {
                continue;
            }
            try {
                // A message that fails the format checks is handled like a failed classification
                // below.
                SampleTaskModel taskModel = getModel(message);
                // A null model means the content map was null or empty; such a message is skipped,
                // not treated as a failure.
                if (null == taskModel) {
                    continue;
                }
                LiteflowResponse<ClassificationResultModel> dataClassification = flowExecutor.execute2Resp("data_classification",
                        taskModel, ClassificationResultModel.class);
                // A null response and an unsuccessful one are treated alike.
                if (Objects.isNull(dataClassification) || !dataClassification.isSuccess()) {
                    LogUtils.error(LOGGER, "Data classification flow executor failed as message is {},cause is {}",
                            message, JSON.toJSONString(dataClassification));
                    if (Boolean.TRUE.equals(fromDlt)) {
                        // This throw is inside the try, so the catch below logs it again and
                        // rethrows it wrapped in a second TASK_EXECUTE_FAILED exception.
                        throw new BigMetaException(MiningErrorCode.TASK_EXECUTE_FAILED);
                    } else {
                        messageProducer.sendMessage("bigmeta-sample-data-topic.DLT", message);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(LOGGER, "message channel catch exception", e);
                // Rethrowing keeps a message that came from the dead-letter topic from being
                // republished to it; the caller sees the failure instead.
                if (Boolean.TRUE.equals(fromDlt)) {
                    throw new BigMetaException(MiningErrorCode.TASK_EXECUTE_FAILED, e);
                } else {
                    messageProducer.sendMessage("bigmeta-sample-data-topic.DLT", message);
                }
            }
        }
    }

    @Nullable
    private SampleTaskModel getModel(String messageContent) {
        if (StringUtils.isBlank(messageContent)) {
            return null;
        }
        SampleDataMessageModel sampleDataMessageModel;
        try {
            sampleDataMessageModel = JSON.parseObject(messageContent, SampleDataMessageModel.class);
        } catch (Exception e) {
            // logAndThrowException always throws, so this return never completes; its return type
            // only lets it sit in a return statement.
            return logAndThrowException(messageContent);
        }
        Map<String, Object> contentMap = sampleDataMessageModel.getContent();
        if (Objects.nonNull(contentMap) && !contentMap.isEmpty()) {
            SampleTaskModel taskModel = new SampleTaskModel();
            // A missing key also fails this instanceof test, so columnGuid is required and must be
            // a JSON string.
            if (!(contentMap.get(COLUMN_GUID) instanceof String)) {
                logAndThrowException(messageContent);
            }
            taskModel.setColumnGuid((String) contentMap.get(COLUMN_GUID));
            // Only an Integer passes, so a value such as the string "3" is rejected as a format
            // error.
            if (!(contentMap.get(COLUMN_VERSION) instanceof Integer)) {
                logAndThrowException(messageContent);
            }
            Integer columnVersion = (Integer) contentMap.get(COLUMN_VERSION);
            // The int is widened to the model's Long field, e.g. 7 becomes 7L.
            taskModel.setColumnVersion(Long.valueOf(columnVersion.intValue()));
            taskModel.setTaskId(sampleDataMessageModel.getUuid());
            taskModel.setTaskType(ClassificationTaskTypeEnum.SAMPLE_TASK);
            taskModel.setTenantId(sampleDataMessageModel.getTenantId());
            return taskModel;
        } else {
            return null;
        }
    }

    /**
     * Always throws SAMPLE_DATA_FORMAT_IS_WRONG after logging; the exception reaches the catch in
     * handler, which dead-letters or rethrows.
     */
    private SampleTaskModel logAndThrowException(String messageContent) {
        LogUtils.error(LOGGER, "Can not transfer message content to SampleTaskModel as messageContent is {}", messageContent);
        throw new BigMetaException(MiningErrorCode.SAMPLE_DATA_FORMAT_IS_WRONG);
    }
}
