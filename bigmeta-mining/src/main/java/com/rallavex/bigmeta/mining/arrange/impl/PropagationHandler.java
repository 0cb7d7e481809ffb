/*
 * Parses each message in a batch as a CommonTaskModel and runs the LiteFlow chain
 * "label_propagation" with it. A null or failed response and any exception get the same handling.
 * A normal batch republishes the raw message to the propagation ".DLT" topic and goes on with the
 * next message. A batch from that topic (fromDlt true) throws TASK_EXECUTE_FAILED, which stops the
 * loop. VersionChangeHandler also calls handler directly with a one-element list holding a
 * serialized task.
 */
package com.rallavex.bigmeta.mining.arrange.impl;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.mining.arrange.Executor;
import com.rallavex.bigmeta.mining.arrange.listener.MessageProducer;
import com.rallavex.bigmeta.mining.model.CommonTaskModel;
import com.yomahub.liteflow.core.FlowExecutor;
import com.yomahub.liteflow.flow.LiteflowResponse;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: 处理传播逻辑
 **/
@Service
public class PropagationHandler implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger(PropagationHandler.class);

    private static final Logger MESSAGE_LOGGER = LoggerFactory.getLogger("KafkaMessageContent");

    @Resource
    private FlowExecutor flowExecutor;
    @Autowired
    private MessageProducer messageProducer;


    /**
     * 消息处理
     *
     * @param messageContent messageContent
     */
    @Override
    public void handler(List<String> messageContent, Boolean fromDlt) {
        // The batch is logged before the empty check, so an empty batch is still logged.
        if (MESSAGE_LOGGER.isInfoEnabled()) {
            LogUtils.info(MESSAGE_LOGGER, "Receive msg from kafka,content is {}", messageContent);
        }
        if (CollectionUtils.isEmpty(messageContent)) {
            return;
        }
        for (String message : messageContent) {
            try {
                CommonTaskModel taskModel = JSON.parseObject(message, CommonTaskModel.class);
                // A message that parses to null is skipped and not dead-lettered.
                if (Objects.isNull(taskModel)) {
                    continue;
                }
                LiteflowResponse<CommonTaskModel> response = flowExecutor.execute2Resp("label_propagation", taskModel, CommonTaskModel.class);
                if (Objects.isNull(response) || !response.isSuccess()) {
                    LogUtils.error(LOGGER, "Failed to execute label propagation as request taskModel is {} and response is {}",
                            JSON.toJSONString(taskModel), JSON.toJSONString(response));
                    if (Boolean.TRUE.equals(fromDlt)) {
                        // Thrown inside the try, so the catch below logs it a second time before
                        // throwing a new exception.
                        throw new BigMetaException(MiningErrorCode.TASK_EXECUTE_FAILED);
                    } else {
                        messageProducer.sendMessage("bigmeta-propagation-data-topic.DLT", message);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(LOGGER, "Execute label propagation catch exception as request message is {} ", message, e);
                // When the caller is VersionChangeHandler, this exception propagates up into its
                // handling.
                if (Boolean.TRUE.equals(fromDlt)) {
                    throw new BigMetaException(MiningErrorCode.TASK_EXECUTE_FAILED);
                } else {
                    messageProducer.sendMessage("bigmeta-propagation-data-topic.DLT", message);
                }
            }
        }
    }
}
