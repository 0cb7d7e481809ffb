/*
 * Holds a Kafka task's lineage settings, topic names and per-topic partition lists, on top of the
 * inherited Task fields.
 */
package com.rallavex.bigmeta.biz.model.task.message;

import com.rallavex.bigmeta.biz.model.task.Task;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.Map;

/**
 * callSuper makes equals and hashCode also compare the inherited Task fields.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class KafkaTask extends Task {

    private Map<String,Object> lineageConfig;

    private List<String> topicNames;

    private List<TopicPartitions> topicPartitions;


    @Data
    public static class TopicPartitions {

        private String topicName;

        private List<Integer> partitionNames;

    }
}
