package com.rallavex.bigmeta.custom;

import lombok.Data;

/**
 * @desc message task 内容实体：产生 SQL 的调度任务
 */
@Data
public class TaskContent {

    private String taskId;

    private String taskName;

    private String platform;

    /**
     * Set by MessageParser from platform and taskId; not read from the message.
     */
    private String taskGuid;
}
