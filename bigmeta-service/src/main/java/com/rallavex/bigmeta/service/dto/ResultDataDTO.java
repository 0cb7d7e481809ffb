package com.rallavex.bigmeta.service.dto;

import com.fasterxml.jackson.databind.node.ArrayNode;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * A stored collect result (bigmeta_result_data row): the batch header, the entity type it holds
 * and its content, a JSON array of entity data objects.
 */
@Data
public class ResultDataDTO {

    private Long id;

    private Boolean isDeleted;

    private LocalDateTime gmtCreate;

    private LocalDateTime gmtUpdate;

    private LocalDateTime gmtDelete;

    private String createOperator;

    private String updateOperator;

    private String deleteOperator;

    private Long tenantId;

    private String uuid;

    private String taskType;

    private String contentType;

    private String sourceType;

    private String taskName;

    private String instanceId;

    private LocalDateTime startTime;

    private LocalDateTime endTime;

    private ArrayNode content;

    private String status;

    private String typeCode;

    /** 实体层级 */
    private Integer erType;
}
