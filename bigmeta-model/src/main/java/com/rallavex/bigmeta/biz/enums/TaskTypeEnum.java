/*
 * Ties each ingestion task kind to a string code, the Task subclass its JSON binds to, and a
 * metadata config category. getTask turns a raw map into a typed Task via its "taskType" entry,
 * and getPipelineConfig then enables the one pipeline feature matching that task's type, adding
 * converted lineage settings for lineage tasks.
 */
package com.rallavex.bigmeta.biz.enums;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.biz.model.task.PipelineConfig;
import com.rallavex.bigmeta.biz.model.task.Task;
import com.rallavex.bigmeta.biz.model.task.database.HiveTask;
import com.rallavex.bigmeta.biz.model.task.eunm.MetadataConfigTypeEnum;
import com.rallavex.bigmeta.biz.model.task.message.KafkaTask;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public enum TaskTypeEnum {
    SCHEMA("schema", HiveTask.class, MetadataConfigTypeEnum.DATABASE_METADATA),
    SAMPLE("sample", HiveTask.class, MetadataConfigTypeEnum.DATABASE_METADATA),
    LINEAGE("lineage", KafkaTask.class, MetadataConfigTypeEnum.MESSAGING_METADATA),
    CUSTOM_SCHEMA("custom_schema", KafkaTask.class, MetadataConfigTypeEnum.MESSAGING_METADATA),
    REAL_SCHEMA("real_schema", KafkaTask.class, MetadataConfigTypeEnum.MESSAGING_METADATA);

    private final String code;
    /**
     * SCHEMA and SAMPLE bind to HiveTask, the other three to KafkaTask.
     */
    private final Class<? extends Task> clazz;
    private final MetadataConfigTypeEnum metadataConfigTypeEnum;

    TaskTypeEnum(String code, Class<? extends Task> clazz, MetadataConfigTypeEnum metadataConfigTypeEnum) {
        this.code = code;
        this.clazz = clazz;
        this.metadataConfigTypeEnum = metadataConfigTypeEnum;
    }

    /**
     * Case-insensitive code match; blank or unknown codes return null instead of throwing.
     */
    public static TaskTypeEnum getByCode(String code) {
        if (Strings.isBlank(code)) {
            return null;
        }
        for (TaskTypeEnum taskTypeEnum : values()) {
            if (taskTypeEnum.getCode().equalsIgnoreCase(code)) {
                return taskTypeEnum;
            }
        }
        return null;
    }

    /**
     * Switches on the argument's own type, not on this constant, so the receiver does not affect
     * the result.
     */
    public PipelineConfig getPipelineConfig(Task task) {
        TaskTypeEnum taskTypeEnum = task.getType();
        PipelineConfig pipelineConfig = new PipelineConfig();
        switch (taskTypeEnum) {
            case REAL_SCHEMA:
                pipelineConfig.setRealSchemaEnable(true);
                break;
            case CUSTOM_SCHEMA:
                pipelineConfig.setCustomSchemaEnable(true);
                break;
            case SAMPLE:
                pipelineConfig.setSampleEnable(true);
                break;
            case SCHEMA:
                pipelineConfig.setSchemaEnable(true);
                break;
            case LINEAGE:
                pipelineConfig.setLineageEnable(true);
                // The cast holds because LINEAGE binds to KafkaTask in getTask; a task of another
                // class would throw ClassCastException.
                KafkaTask kafkaTask = (KafkaTask) task;
                // Missing lineage settings fail with a datasource error before any conversion is
                // tried.
                if(kafkaTask.getLineageConfig() == null) {
                    throw new BigMetaException(IngestionErrorCode.CAN_NOT_FOUND_DATASOURCE, "datasource name and type need to be specified");
                }
                pipelineConfig.setLineageConfig(DatasourceTypeEnum.convertLineageConfig(kafkaTask.getLineageConfig()));
                break;
            // Only a type missing from the cases above lands here; a null type fails earlier, at
            // the switch, with NullPointerException.
            default:
                throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR,
                    "Ingestion Type cannot be null or currently not supported");
        }
        return pipelineConfig;
    }

    public static Task getTask(Map<String, Object> initTask) {
        // A missing key becomes the text "null", which matches no code, so taskType is null and
        // the next line throws NullPointerException.
        TaskTypeEnum taskType = getByCode(String.valueOf(initTask.get("taskType")));
        // Serializing the map and parsing it back lets fastjson bind its entries onto the chosen
        // subclass.
        return JSON.parseObject(JSON.toJSONString(initTask), taskType.getClazz());
    }

    public String getCode() {
        return code;
    }

    public Class<? extends Task> getClazz() {
        return clazz;
    }

    public MetadataConfigTypeEnum getMetadataConfigTypeEnum() {
        return metadataConfigTypeEnum;
    }
}
