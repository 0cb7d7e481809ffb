package com.rallavex.bigmeta.controller.api.request;

import com.rallavex.bigmeta.biz.enums.ScheduleTypeEnum;

import java.util.Map;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Creates a datasource of a tenant together with its ingestion pipeline: what the pipeline
 * collects (integrationConfig) and when it runs (integrationSchedule).
 */
@Data
public class CreateDatasourceRequest {

    @NotEmpty(message = "name not be empty")
    private String name;

    @NotEmpty(message = "type not be empty")
    private String type;

    private String description;

    @NotNull(message = "connectionArgs not null")
    private Map<String, Object> connectionArgs;

    @NotNull(message = "integrationSchedule not null")
    private Schedule integrationSchedule;

    @NotNull(message = "integrationConfig not null")
    private IntegrationConfig integrationConfig;

    /**
     * 租户id
     */
    @NotNull(message = "tenantId not null")
    private Long tenantId;

    /**
     * What the pipeline collects: schema, sample data and lineage, with the config of lineage and
     * of the source.
     */
    @Data
    public static class IntegrationConfig {

        private Boolean schemaEnable;

        private Boolean sampleEnable;

        private Boolean lineageEnable;

        private Map<String, Object> lineageConfig;

        private Map<String, Object> sourceConfig;
    }

    /**
     * When the pipeline runs: manually, or timed by the cron expression.
     */
    @Data
    public static class Schedule {

        private ScheduleTypeEnum scheduleType;

        private String cron;
    }
}
