/*
 * Holds a task's schedule as a required type plus an optional cron string, with Lombok accessors
 * and builder.
 */
package com.rallavex.bigmeta.biz.model.task;

import com.rallavex.bigmeta.biz.enums.ScheduleTypeEnum;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ScheduleConfig {
    
    /**
     * Checked only when a javax.validation validator runs; the builder and constructors still
     * accept null.
     */
    @NotNull(message = "scheduleType cannot be null")
    private ScheduleTypeEnum scheduleType;
    private String cron;
}
