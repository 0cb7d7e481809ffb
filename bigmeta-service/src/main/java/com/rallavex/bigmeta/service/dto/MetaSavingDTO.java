package com.rallavex.bigmeta.service.dto;

import com.rallavex.bigmeta.graphservice.model.EntityDataModel;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * One batch of collected metadata handed to IngestionSavingService.saveMetaWorkflow: the message
 * header (uuid, trace, task, instance, content type, collect window, tenant) and the entity models
 * to save.
 */
@Data
public class MetaSavingDTO {

    private String uuid;

    private String traceId;

    private String taskType;

    private String taskName;

    private String instanceId;

    private String contentType;

    /** 采集开始时间 */
    private LocalDateTime startTime;

    /** 采集结束时间 */
    private LocalDateTime endTime;

    private Long tenantId;

    /** 元数据实体列表 */
    private List<EntityDataModel> content;
}
