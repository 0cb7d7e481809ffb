/*
 * Bean with no table of its own: TaskDO stores it as JSON, nesting the source config inside one
 * task row.
 */
package com.rallavex.bigmeta.dao.dataobj.task;

import lombok.Data;

import java.util.Map;

@Data
public class PipelineConfigDO {
    private Boolean sampleEnable;
    private Boolean schemaEnable;
    private Boolean LineageEnable;
    private Boolean realSchemaEnable;
    private Boolean customSchemaEnable;
    private Boolean resultSetEnable;
    private Map<String, Object> lineageConfig;
    private String pipelineName;
    private PipelineSourceDO source;
}
