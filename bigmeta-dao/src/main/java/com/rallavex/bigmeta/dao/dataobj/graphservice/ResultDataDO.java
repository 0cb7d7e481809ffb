package com.rallavex.bigmeta.dao.dataobj.graphservice;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.fasterxml.jackson.databind.node.ArrayNode;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.time.LocalDateTime;

/**
 * @description: 结果数据: the entities one collection task produced, looked up by uuid. content
 * is a JSON array of entity objects of typeCode; erType is stored as text.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@ToString
@TableName(value = "bigmeta_result_data", autoResultMap = true)
public class ResultDataDO extends BaseDO {

    private String uuid;

    private String taskType;

    private String contentType;

    private String sourceType;

    private String taskName;

    private String instanceId;

    private LocalDateTime startTime;

    private LocalDateTime endTime;

    @TableField(typeHandler = JacksonTypeHandler.class)
    private ArrayNode content;

    private String status;

    private String typeCode;

    private String erType;
}
