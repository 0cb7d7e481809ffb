/*
 * Names the datasource a pipeline reads from, along with its source configuration. Bean validation
 * requires the datasource id.
 */
package com.rallavex.bigmeta.biz.model.task;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class PipelineSource {

    @NotNull(message = "datasource id cannot be null")
    private Long datasourceId;

    private SourceConfig config;

    public PipelineSource() {}
}
