/*
 * Holds a task's guid, id, name and type plus one content string for a task's asset card, through
 * Lombok getters and setters.
 */
package com.rallavex.bigmeta.controller.web.entity.vo;

import lombok.Data;

/**
 * Asset card of a task.
 */
@Data
public class TaskAssetOverviewVO {

    private String taskGuid;

    private String taskId;

    private String taskName;

    private String taskType;

    private String content;
}
