/*
 * Identifies a data source by id and guid, plus free-form config entries.
 */
package com.rallavex.bigmeta.service.dto;

import java.util.Map;

import lombok.Data;

@Data
public class PipelineSourceDTO {

    /** 数据源id **/
    private Long datasourceId;
    /** 数据源 guid **/
    private String datasourceGuid;

    private Map<String, Object> config;
}
