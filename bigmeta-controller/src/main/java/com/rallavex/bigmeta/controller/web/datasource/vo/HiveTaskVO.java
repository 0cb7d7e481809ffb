/*
 * View object for a Hive collection task, adding database names and a cron expression to the task
 * fields passed up to TaskVO.
 */
package com.rallavex.bigmeta.controller.web.datasource.vo;

import com.rallavex.bigmeta.biz.enums.TaskTypeEnum;

import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class HiveTaskVO extends TaskVO {

    /**
     * 数据库名称列表
     */
    private List<String> databaseNames;

    /**
     * cron表达式
     */
    private String cron;

    /**
     * Lombok builds the builder from this constructor, so it also accepts the id, name and type
     * handed to TaskVO.
     */
    @Builder
    public HiveTaskVO(List<String> databaseNames, String cron, String taskName, TaskTypeEnum type, Long id) {
        super(id, taskName, type);
        this.databaseNames = databaseNames;
        this.cron = cron;
    }
}
