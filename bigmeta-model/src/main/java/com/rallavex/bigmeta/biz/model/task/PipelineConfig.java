/*
 * Holds one pipeline task's feature flags, name, lineage maps, source and result settings. Lombok
 * generates the accessors, the builder and both constructors.
 */
package com.rallavex.bigmeta.biz.model.task;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PipelineConfig {
    private Boolean sampleEnable;
    private Boolean schemaEnable;
    private Boolean lineageEnable;
    private Boolean customSchemaEnable;
    private Boolean realSchemaEnable;
    private Boolean resultSetEnable;
    private String pipelineName;
    private Map<String, Object> lineageConfig = new HashMap<>();
    private Map<String, Object> lineageJvmArgs = new HashMap<>();
    private ResultConfig resultConfig;
    private PipelineSource source;

    {
        // The no-args constructor leaves every flag false. Through the builder, unset flags and
        // maps arrive as null, because the all-args constructor assigns its arguments after this
        // block and the map initializers run.
        sampleEnable = false;
        schemaEnable = false;
        lineageEnable = false;
        realSchemaEnable = false;
        customSchemaEnable = false;
        resultSetEnable = false;
    }

}
