package com.rallavex.bigmeta.biz.model.entity;

import lombok.Data;

/**
 * A task asset: its graph guid, the id, name and type from its json, and the text of its SQL
 * scripts joined in order.
 */
@Data
public class TaskAssetModel {
    private String taskGuid;
    private String taskId;
    private String taskName;
    /**
     * 任务类型, e.g. SQL
     */
    private String taskType;
    /**
     * 任务脚本内容
     */
    private String content;
}
