/*
 * Holds a collection schedule as a cron expression plus a schedule type, both plain strings.
 */
package com.rallavex.bigmeta.ingestion.datasource.dto;

import lombok.Data;

@Data
/**
 * 元数据采集调度配置
 */
public class IntegrationScheduleDTO {
    /*
     * cron 表达式
     */
    private String cron;

    /*
     * 任务调度类型
     */
    private String scheduleType;
}
