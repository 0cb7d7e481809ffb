/*
 * Source config for a messaging service: a topic filter pattern plus a list of single
 * topic–partition pairs, created through the builder or either constructor.
 */
package com.rallavex.bigmeta.biz.model.task.message;

import com.rallavex.bigmeta.biz.model.task.FilterPattern;
import com.rallavex.bigmeta.biz.model.task.ServiceSourceConfig;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * Equality also compares the fields inherited from ServiceSourceConfig.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MessagingServiceSourceConfig extends ServiceSourceConfig {

    private FilterPattern topicFilterPattern;

    private List<TopicPartition> partitionFilterPattern;

    /**
     * Each entry pairs one topic with one partition number, unlike KafkaTask's per-topic partition
     * lists.
     */
    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class TopicPartition implements Serializable {
        private String topic;
        private Integer partition;
    }


}
