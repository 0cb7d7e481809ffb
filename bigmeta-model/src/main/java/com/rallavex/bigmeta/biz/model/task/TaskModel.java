/*
 * Bundles a task's identity, tenant, schedule and pipeline settings into one Lombok data object.
 */
package com.rallavex.bigmeta.biz.model.task;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TaskModel {

    private Long id;
    private String guid;
    private String taskName;
    private ScheduleConfig scheduleConfig;
    private PipelineConfig pipelineConfig;
    private Long tenantId;
    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean immediatelyIngestion;

    private Task initTask;

}
