/*
 * Publishes the whole request model as JSON through MessageProducer and then records a
 * CLASSIFICATION_DELIVERED row of type CLASSIFICATION_TASK in the arrange-task table. The message
 * goes to a fixed topic name, and the row's result holds the comma-joined classification list.
 */
package com.rallavex.bigmeta.mining.arrange;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.arrange.ArrangeTaskDO;
import com.rallavex.bigmeta.dao.mapper.rdms.ArrangeTaskMapper;
import com.rallavex.bigmeta.mining.arrange.listener.MessageProducer;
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
import org.springframework.cloud.stream.function.StreamBridge;
import org.springframework.retry.annotation.Backoff;
import org.springframework.retry.annotation.Retryable;

/**
 * 1.发送消息到kafka 2.数据库表中插入结果
 *
 */
@LiteflowComponent("send_message_task")
public class SendMessageTaskComponent extends NodeComponent {
    private static final Logger LOGGER = LoggerFactory.getLogger(SendMessageTaskComponent.class);

    @Autowired
    private ArrangeTaskMapper arrangeTaskMapper;
    @Autowired
    private MessageProducer messageProducer;

    private final StreamBridge streamBridge;

    public SendMessageTaskComponent(StreamBridge streamBridge) {
        this.streamBridge = streamBridge;
    }

    /**
     * Declares up to five attempts on any exception, waiting 5000 ms before the first retry and
     * multiplying the wait by 5 each time. Because sending comes before the insert, an insert
     * failure after a successful send also leads to a retry, which sends the same payload again.
     */
    @Retryable(maxAttempts = 5, value = Exception.class,backoff = @Backoff(value = 5000,multiplier = 5))
    @Override
    public void process() {
        CommonTaskModel commonTaskModel = this.getRequestData();
        // Serialized once up front, so the log line in the catch shows exactly the payload that
        // was sent.
        String data = JSON.toJSONString(commonTaskModel);
        try {
            messageProducer.sendMessage("bigmeta-propagation-data-topicdemo050",data);
            insertIntoDatabase(commonTaskModel);
        } catch (Exception e) {
            // Any exception is logged and then propagated, so the step fails and can be retried.
            LogUtils.error(LOGGER, "Send message to kafka failed!value={}", data, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The classification list is comma-joined, e.g. ["A","B"] becomes "A,B"; a null or empty list
     * leaves result unset.
     */
    private void insertIntoDatabase(CommonTaskModel commonTaskModel) {
        ArrangeTaskDO taskDO = new ArrangeTaskDO();
        taskDO.setTenantId(commonTaskModel.getTenantId());
        taskDO.setTaskType(ClassificationTaskTypeEnum.CLASSIFICATION_TASK.name());
        taskDO.setTaskStatus(TaskStatusEnum.CLASSIFICATION_DELIVERED.name());
        taskDO.setColGuid(commonTaskModel.getColumnGuid());
        taskDO.setColDataVersion(commonTaskModel.getColumnVersion());
        List<String> classifyResult = commonTaskModel.getClassifyResult();
        if (CollectionUtils.isNotEmpty(classifyResult)) {
            taskDO.setResult(String.join(",", classifyResult));
        }
        arrangeTaskMapper.insert(taskDO);
    }
}
