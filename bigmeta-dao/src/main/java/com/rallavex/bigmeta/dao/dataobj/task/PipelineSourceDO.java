package com.rallavex.bigmeta.dao.dataobj.task;

import lombok.Data;

/**
 * Source part of PipelineConfigDO, stored with it as JSON inside TaskDO.integrationConfig.
 */
@Data
public class PipelineSourceDO {
    private Long datasourceId;
    private SourceConfigDO config;
}
