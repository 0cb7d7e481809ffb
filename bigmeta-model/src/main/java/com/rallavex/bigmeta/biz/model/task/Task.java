package com.rallavex.bigmeta.biz.model.task;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.rallavex.bigmeta.biz.enums.TaskTypeEnum;

import lombok.Data;

/**
 * Ingestion task as the client sends it and as it is kept as a task's initTask. The type travels
 * under the key "taskType", which TaskTypeEnum.getTask reads to pick the subclass. A blank cron
 * means a manual schedule.
 */
@Data
public class Task {

    private Long id;

    private String taskName;

    @JSONField(name = "taskType")
    @JsonProperty("taskType")
    private TaskTypeEnum type;

    private String cron;

    private Boolean immediatelyIngestion;
}
