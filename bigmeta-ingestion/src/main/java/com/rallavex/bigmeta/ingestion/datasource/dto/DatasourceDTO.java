package com.rallavex.bigmeta.ingestion.datasource.dto;

import java.util.Map;

import lombok.Data;

/**
 * 数据源: a datasource with its connection arguments and the integration (collection) settings its
 * pipeline is deployed from. guid and pipelineName together name the stored record.
 */
@Data
public class DatasourceDTO {

    private String guid;

    private String pipelineName;

    private String name;

    /**
     * 数据源类型, e.g. hive or kafka
     */
    private String type;

    private String description;

    private String owner;

    private Map<String, Object> connectionArgs;

    private IntegrationConfigDTO integrationConfig;

    private IntegrationScheduleDTO integrationSchedule;
}
