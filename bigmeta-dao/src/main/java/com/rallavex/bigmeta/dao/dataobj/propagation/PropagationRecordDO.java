/*
 * Maps one row of bigmeta_propagation_record through MyBatis-Plus, recording a propagation run
 * from a start node. Each row holds the task, the classification code and layer, the metadata
 * version, start and end times, the outcome and error text.
 */
package com.rallavex.bigmeta.dao.dataobj.propagation;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.time.LocalDateTime;

/**
 * Lombok's toString here leaves out callSuper, so it prints only the fields declared below and
 * none from BaseDO.
 */
@Getter
@Setter
@ToString
@TableName("bigmeta_propagation_record")
public class PropagationRecordDO extends BaseDO {

    private static final long serialVersionUID = 1L;


    // 开始节点GUID
    @TableField(value = "start_guid")
    private String startGuid;

    // 起点标签类型
    @TableField(value = "start_tag_type")
    private Integer startTagType;

    // 元数据版本
    @TableField(value = "meta_version")
    private Long metaVersion;

    // 传播任务ID
    @TableField(value = "task_id")
    private String taskId;

    // 标签/分类code
    @TableField(value = "classification_code")
    private String classificationCode;

    // 传播分类所在的分层
    @TableField(value = "tire_code")
    private String tireCode;

    // 传播结果
    @TableField(value = "result")
    private String result;

    // 开始时间
    @TableField(value = "start_time")
    private LocalDateTime startTime;

    // 结束时间
    @TableField(value = "end_time")
    private LocalDateTime endTime;

    // 结束状态
    @TableField(value = "status")
    private Boolean status;

    // 错误信息
    @TableField(value = "error_msg")
    private String errorMsg;
}
