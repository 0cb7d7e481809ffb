/*
 * View object for a Kafka collection task, naming the datasource the task belongs to and listing
 * its topics and per-topic partition settings on top of the fields passed to TaskVO. Equality and
 * hash codes compare only these three fields, not TaskVO's state.
 */
package com.rallavex.bigmeta.controller.web.datasource.vo;

import com.rallavex.bigmeta.biz.enums.TaskTypeEnum;
import com.rallavex.bigmeta.biz.model.task.message.MessagingServiceSourceConfig;

import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class KafkaTaskVO extends TaskVO {

    /**
     * Kafka关联数据源名称
     */
    private String belongDatasourceName;

    /**
     * 主题列表
     */
    private List<String> topicNames;

    /**
     * 主题采集分区配置
     */
    private List<MessagingServiceSourceConfig.TopicPartition> topicPartitions;

    /**
     * Builder parameters follow this constructor, including the id, taskName and type forwarded to
     * TaskVO.
     */
    @Builder
    public KafkaTaskVO(String belongDatasourceName, List<String> topicNames,
                       List<MessagingServiceSourceConfig.TopicPartition> topicPartitions, Long id, String taskName, TaskTypeEnum type) {
        super(id, taskName, type);
        this.belongDatasourceName = belongDatasourceName;
        this.topicNames = topicNames;
        this.topicPartitions = topicPartitions;
    }
}
