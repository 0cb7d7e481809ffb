package com.rallavex.bigmeta.service.dto;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * The collected-metadata message as it arrives (Kafka collectMetaHandle, /meta/saveMeta, datasource
 * deletes). Same header as MetaSavingDTO; each content entry carries its data as a JSON object and
 * becomes one EntityDataModel on conversion.
 */
@Data
public class MetaSaveRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;

    private String traceId;

    private String taskType;

    private String taskName;

    private String instanceId;

    private String contentType;

    private LocalDateTime startTime;

    private LocalDateTime endTime;

    private Long tenantId;

    private List<CollectDataRequest> content;

    /**
     * 单个采集实体
     */
    @Data
    public static class CollectDataRequest implements Serializable {

        private static final long serialVersionUID = 1L;

        private String typeCode;

        /** 实体层级 */
        private Integer erType;

        /** 当前数据是否完整 */
        private Boolean isCompleteData;

        /** 子节点数据是否完整 */
        private Boolean isChildrenCompleteData;

        /** 操作类型 */
        private String operateType;

        private JSONObject data;
    }
}
