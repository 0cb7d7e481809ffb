package com.rallavex.bigmeta.service.dto;

import lombok.Data;

/**
 * 任务DTO
 */
@Data
public class TaskDTO {

    /**
     * 集成调度配置
     */
    private IntegrationScheduleDTO integrationSchedule;

    /**
     * 管道配置
     */
    private PipelineConfigDTO pipelineConfig;

}
