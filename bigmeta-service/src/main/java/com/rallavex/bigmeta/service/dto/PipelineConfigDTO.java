/*
 * Carries sampling, schema and lineage switches, lineage settings as a loose map, and the data
 * source.
 */
package com.rallavex.bigmeta.service.dto;

import java.util.Map;

import lombok.Data;

@Data
public class PipelineConfigDTO {

    private Boolean sampleEnable;

    private Boolean schemaEnable;

    private Boolean LineageEnable;

    private Map<String, Object> lineageConfig;

    /**
     * 数据来源信息
     */
    private PipelineSourceDTO source;

}
