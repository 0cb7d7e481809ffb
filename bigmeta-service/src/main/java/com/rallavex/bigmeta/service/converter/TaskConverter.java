/*
 * Converts tasks between the stored TaskDO and the business TaskModel, renaming the schedule and
 * pipeline properties and retyping two parts. The service source config is a typed object in the
 * model: getServiceSourceConfig picks the concrete class from the config's type string, and
 * getConfigMap turns the object back into a map. The init task is a map in the record and a Task
 * in the model, converted by convertTask and getInitTaskMap. Both retypings pass through a JSON
 * string, so only properties fastjson serializes survive.
 */
package com.rallavex.bigmeta.service.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.rallavex.bigmeta.biz.enums.TaskTypeEnum;
import com.rallavex.bigmeta.biz.model.task.ServiceSourceConfig;
import com.rallavex.bigmeta.biz.model.task.SourceConfig;
import com.rallavex.bigmeta.biz.model.task.Task;
import com.rallavex.bigmeta.biz.model.task.TaskModel;
import com.rallavex.bigmeta.biz.model.task.database.DatabaseServiceSourceConfig;
import com.rallavex.bigmeta.biz.model.task.eunm.MetadataConfigTypeEnum;
import com.rallavex.bigmeta.biz.model.task.message.MessagingServiceSourceConfig;
import com.rallavex.bigmeta.dao.dataobj.task.SourceConfigDO;
import com.rallavex.bigmeta.dao.dataobj.task.TaskDO;

import java.util.HashMap;
import java.util.Map;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "Spring")
public interface TaskConverter {

    TaskConverter INSTANCE = Mappers.getMapper(TaskConverter.class);

    @Mappings({
            // Record integrationSchedule and integrationConfig become model scheduleConfig and
            // pipelineConfig. Inside the pipeline source config, serviceSourceConfig is rebuilt by
            // getServiceSourceConfig instead of being copied, and initTask is built by
            // convertTask.
            @Mapping(source = "integrationSchedule", target = "scheduleConfig"),
            @Mapping(source = "integrationConfig", target = "pipelineConfig"),
            @Mapping(target = "pipelineConfig.source.config.serviceSourceConfig", expression = "java(getServiceSourceConfig(sourceConfigDO))"),
            @Mapping(target = "initTask", expression = "java(convertTask(taskDO.getInitTask()))")
    })
    TaskModel taskDO2Model(TaskDO taskDO);

    @Mappings({
            // Mirror of taskDO2Model: the names are swapped back, the typed service source config
            // is flattened with getConfigMap, and the init task becomes a map through
            // getInitTaskMap.
            @Mapping(source = "scheduleConfig", target = "integrationSchedule"),
            @Mapping(source = "pipelineConfig", target = "integrationConfig"),
            @Mapping(target = "integrationConfig.source.config.serviceSourceConfig", expression = "java(getConfigMap(sourceConfig))"),
            @Mapping(target = "initTask", expression = "java(getInitTaskMap(taskModel.getInitTask()))")
    })
    TaskDO taskModel2DO(TaskModel taskModel);

    /**
     * Compares the type, ignoring case, with the database and messaging codes, then serializes the
     * stored config to JSON and parses it as the matching class. For example, a type equal to
     * DATABASE_METADATA's code yields a DatabaseServiceSourceConfig. Any other type returns null,
     * and the model then holds no service source config.
     */
    default ServiceSourceConfig getServiceSourceConfig(SourceConfigDO sourceConfigDO) {
        if (sourceConfigDO.getType().equalsIgnoreCase(MetadataConfigTypeEnum.DATABASE_METADATA.getCode())) {
            return JSON.parseObject(JSON.toJSONString(sourceConfigDO.getServiceSourceConfig()), DatabaseServiceSourceConfig.class);
        } else if (sourceConfigDO.getType().equalsIgnoreCase(MetadataConfigTypeEnum.MESSAGING_METADATA.getCode())) {
            return JSON.parseObject(JSON.toJSONString(sourceConfigDO.getServiceSourceConfig()), MessagingServiceSourceConfig.class);
        }
        return null;
    }

    default Map<String, Object> getConfigMap(SourceConfig sourceConfig) {
        // The anonymous TypeReference keeps the generic Map<String, Object> type for parsing, and
        // the empty Feature array adds no parser features.
        return JSON.parseObject(JSON.toJSONString(sourceConfig.getServiceSourceConfig()),
                new TypeReference<Map<String, Object>>() {
                }, new Feature[0]);
    }

    /**
     * An empty map means "no init task" and becomes null; any other map is handed to
     * TaskTypeEnum.getTask to build the Task.
     */
    default Task convertTask(Map<String, Object> initTask) {
        if (initTask.isEmpty()){
            return null;
        }
        return TaskTypeEnum.getTask(initTask);
    }

    /**
     * Inverse of convertTask: a null task becomes an empty HashMap rather than null. convertTask
     * turns that map back into null, so a model without an init task round-trips to a model
     * without one.
     */
    default Map<String, Object> getInitTaskMap(Task task) {
        if (task == null) {
            return new HashMap<>();
        }
        // Same JSON round trip as getConfigMap, turning the task's serialized properties into a
        // string-keyed map.
        return JSON.parseObject(JSON.toJSONString(task),
                new TypeReference<Map<String, Object>>() {
                }, new Feature[0]);
    }
}
