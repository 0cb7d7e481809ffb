/*
 * Maps a code string to a ServiceSourceConfig subclass and builds that config from a Task. Each
 * constant checks the concrete task type, turns its names into anchored regex include patterns
 * inside a fastjson JSONObject, and converts that object to the constant's class by serializing
 * and reparsing it. getByCode resolves a constant from its code, and getServiceSourceConfig
 * converts an existing JSONObject the same way.
 */
package com.rallavex.bigmeta.biz.model.task.eunm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.biz.model.task.ServiceSourceConfig;
import com.rallavex.bigmeta.biz.model.task.Task;
import com.rallavex.bigmeta.biz.model.task.database.DatabaseServiceSourceConfig;
import com.rallavex.bigmeta.biz.model.task.database.HiveTask;
import com.rallavex.bigmeta.biz.model.task.message.KafkaTask;
import com.rallavex.bigmeta.biz.model.task.message.MessagingServiceSourceConfig;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public enum MetadataConfigTypeEnum {
    /**
     * database metadata
     */
    DATABASE_METADATA("DatabaseMetadata", DatabaseServiceSourceConfig.class) {
        @Override
        public ServiceSourceConfig buildServiceSourceConfig(Task task) {
            // Any task other than a HiveTask is rejected before the cast below.
            if (!(task instanceof HiveTask)) {
                throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR,
                        "required Database here, but got {}", task.getClass().toString());
            }
            // Null names yield an empty config. An empty list still takes this branch and gives an
            // empty includes list. Each name becomes an exact-match pattern, e.g. ["sales","hr"]
            // becomes ["^sales$","^hr$"].
            if (((HiveTask) task).getDatabaseNames() != null) {
                List<String> includes = ((HiveTask) task)
                        .getDatabaseNames()
                        .stream()
                        .map(name -> "^" + name + "$")
                        .collect(Collectors.toList());
                JSONObject databaseMetadataConfig = new JSONObject();
                JSONObject databaseFilterPattern = new JSONObject();
                databaseFilterPattern.put("includes", includes);
                databaseMetadataConfig.put("databaseFilterPattern", databaseFilterPattern);
                // Serializing and reparsing lets fastjson map the nested "databaseFilterPattern"
                // object onto the same-named field of DatabaseServiceSourceConfig.
                return JSONObject.parseObject(JSON.toJSONString(databaseMetadataConfig),
                        getClazz());
            }
            return new DatabaseServiceSourceConfig();
        }
    },

    /**
     * messaging metadata
     */
    MESSAGING_METADATA("MessagingMetadata", MessagingServiceSourceConfig.class) {
        @Override
        public ServiceSourceConfig buildServiceSourceConfig(Task task) {
            // Only a KafkaTask can be cast below; other task types are rejected here.
            if (!(task instanceof KafkaTask)) {
                throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR,
                        "required Kafka here, but got ", task.getClass().toString());
            }
            JSONObject messagingServiceSourceConfig = new JSONObject();
            JSONObject topicFilterPattern = new JSONObject();
            List<MessagingServiceSourceConfig.TopicPartition> tps = new ArrayList<>();
            // A null or empty topic list returns a config with every field left at its default.
            if (((KafkaTask) task).getTopicPartitions() != null &&
                    !((KafkaTask) task).getTopicPartitions().isEmpty()) {
                List<String> includes = new ArrayList<>();
                ((KafkaTask) task).getTopicPartitions().forEach(topicPartition -> {
                    includes.add("^" + topicPartition.getTopicName() + "$");
                    if (topicPartition.getPartitionNames() != null &&
                            !topicPartition.getPartitionNames().isEmpty()) {
                        for (Integer partition : topicPartition.getPartitionNames()) {
                            MessagingServiceSourceConfig.TopicPartition tp = MessagingServiceSourceConfig
                                    .TopicPartition
                                    .builder()
                                    .topic(topicPartition.getTopicName())
                                    .partition(partition)
                                    .build();
                            tps.add(tp);
                        }
                    }
                });
                topicFilterPattern.put("includes", includes);
                messagingServiceSourceConfig.put("topicFilterPattern", topicFilterPattern);
                // The TopicPartition list is stored under the field name, so the JSON round trip
                // below maps it onto the config.
                messagingServiceSourceConfig.put("partitionFilterPattern", tps);
                return JSONObject.parseObject(
                        JSON.toJSONString(messagingServiceSourceConfig), getClazz());
            }
            return new MessagingServiceSourceConfig();
        }
    };

    /**
     * External identifier that getByCode matches exactly.
     */
    private final String code;

    /**
     * Target class that every JSON conversion in this enum parses into.
     */
    private final Class<? extends ServiceSourceConfig> clazz;

    MetadataConfigTypeEnum(String code, Class<? extends ServiceSourceConfig> clazz) {
        this.code = code;
        this.clazz = clazz;
    }

    /**
     * Each constant overrides this for its own task type.
     */
    public abstract ServiceSourceConfig buildServiceSourceConfig(Task task);

    public String getCode() {
        return code;
    }

    /**
     * Returns null for a blank code or an unknown code. The match is case-sensitive, so
     * "DatabaseMetadata" finds DATABASE_METADATA but "databasemetadata" gives null.
     */
    public static MetadataConfigTypeEnum getByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        for (MetadataConfigTypeEnum type : MetadataConfigTypeEnum.values()) {
            if (type.getCode().equals(code)) {
                return type;
            }
        }
        return null;
    }

    public Class<? extends ServiceSourceConfig> getClazz() {
        return clazz;
    }

    /**
     * Returns null if either argument is null; otherwise the JSON keys are mapped onto fields of
     * the type's class.
     */
    public static ServiceSourceConfig getServiceSourceConfig(MetadataConfigTypeEnum type,
                                                             JSONObject jsonObject) {
        if (type == null || jsonObject == null) {
            return null;
        }
        return JSONObject.parseObject(JSON.toJSONString(jsonObject), type.getClazz());
    }
}
