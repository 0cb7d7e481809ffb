/*
 * A MapStruct mapper that turns a request Task into a TaskModel. Its two default methods build the
 * pipeline and schedule configs from the whole task. The datasource id in the pipeline source is
 * left unset, and callers fill it in.
 */
package com.rallavex.bigmeta.controller.web.datasource.converter;

import com.rallavex.bigmeta.biz.enums.ScheduleTypeEnum;
import com.rallavex.bigmeta.biz.enums.TaskTypeEnum;
import com.rallavex.bigmeta.biz.model.task.PipelineConfig;
import com.rallavex.bigmeta.biz.model.task.PipelineSource;
import com.rallavex.bigmeta.biz.model.task.ScheduleConfig;
import com.rallavex.bigmeta.biz.model.task.ServiceSourceConfig;
import com.rallavex.bigmeta.biz.model.task.SourceConfig;
import com.rallavex.bigmeta.biz.model.task.Task;
import com.rallavex.bigmeta.biz.model.task.TaskModel;
import com.rallavex.bigmeta.biz.model.task.eunm.MetadataConfigTypeEnum;

import org.apache.logging.log4j.util.Strings;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.factory.Mappers;

/**
 * task数据转换器
 */
@Mapper(componentModel = "Spring")
public interface TaskWebConverter {

    /**
     * A static instance used directly by the controller.
     */
    TaskWebConverter INSTANCE = Mappers.getMapper(TaskWebConverter.class);

    /**
     * 将任务转换为任务数据库模型
     *
     * @param task 任务
     * @return 任务数据库模型
     */
    @Mappings({
            // Both configs take the whole Task as input, because each needs several of its fields.
            @Mapping(source = "task", target = "pipelineConfig", qualifiedByName = "buildPipelineConfig"),
            @Mapping(source = "task", target = "scheduleConfig", qualifiedByName = "buildScheduleConfig")
    })
    TaskModel task2Model(Task task);

    @Named("buildScheduleConfig")
    default ScheduleConfig buildScheduleConfig(Task task) {
        // A null, empty or whitespace-only cron means a MANUAL schedule. Any other value, such as
        // "0 0 * * * ?", gives TIMING with that cron.
        if (Strings.isBlank(task.getCron())) {
            return ScheduleConfig.builder().scheduleType(ScheduleTypeEnum.MANUAL).build();
        }
        return ScheduleConfig.builder().scheduleType(ScheduleTypeEnum.TIMING).cron(task.getCron()).build();
    }

    @Named("buildPipelineConfig")
    default PipelineConfig buildPipelineConfig(Task task) {
        // The task's type enum produces the base pipeline config and names the metadata config
        // type, which builds the service source config. These are wrapped in a new SourceConfig
        // and PipelineSource, which replace any source on the base config. A null type throws
        // NullPointerException.
        TaskTypeEnum type = task.getType();
        PipelineConfig pipelineConfig = type.getPipelineConfig(task);
        MetadataConfigTypeEnum metadataConfigTypeEnum = task.getType().getMetadataConfigTypeEnum();
        ServiceSourceConfig serviceSourceConfig = metadataConfigTypeEnum.buildServiceSourceConfig(task);
        SourceConfig sourceConfig = SourceConfig.builder().serviceSourceConfig(serviceSourceConfig)
                .type(metadataConfigTypeEnum.getCode())
                .build();
        PipelineSource pipelineSource = new PipelineSource();
        pipelineSource.setConfig(sourceConfig);
        pipelineConfig.setSource(pipelineSource);
        return pipelineConfig;
    }
}
