package com.rallavex.bigmeta.service.dto;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * Message on collectResultHandle: the batch header plus the uuids of stored result data rows
 * (bigmeta_result_data) whose content is to be saved.
 */
@Data
public class ResultDataMessage {

    private String uuid;

    private String taskType;

    private String instanceId;

    private String contentType;

    private LocalDateTime startTime;

    private LocalDateTime endTime;

    private Long tenantId;

    /** 结果数据uuid列表 */
    private List<String> content;
}
