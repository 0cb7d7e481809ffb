package com.rallavex.bigmeta.ingestion.datasource.dto;

import java.util.Map;

import lombok.Data;

/**
 * The Boolean flags use null for unset, and the converter copies them as they are, without
 * defaulting them to false.
 */
@Data
/**
 * 元数据采集配置
 */
public class IntegrationConfigDTO {
    /*
     *  是否启用 schema
     */
    private Boolean schemaEnable;

    /*
     *  是否启用 sample
     */
    private Boolean sampleEnable;

    /*
     *  是否启用 lineage
     */
    private Boolean lineageEnable;

    /*
     *  Lineage 配置
     */
    private Map<String, Object> lineageConfig;

    /*
     *  Lineage JVM ARGS 配置
     */
    private Map<String, Object> lineageJvmArgs;

    /*
     *  Source 配置
     */
    private Map<String, Object> sourceConfig;
}
