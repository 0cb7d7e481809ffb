package com.rallavex.bigmeta.biz.model;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 记录基本信息的model
 *
 */
@Data
public class BaseModel {
    /**
     * 是否删除
     */
    private Boolean isDeleted;

    /**
     * 主键id
     */
    private Long id;

    /**
     * 删除时间
     */
    private LocalDateTime gmtDelete;

    /**
     * 更新时间
     */
    private LocalDateTime gmtUpdate;

    /**
     * 创建时间
     */
    private LocalDateTime gmtCreate;

    /**
     * 删除人
     */
    private String deleteOperator;

    /**
     * 更新人
     */
    private String updateOperator;

    /**
     * 创建人
     */
    private String createOperator;

    /**
     * 租户 ID
     */
    private Long tenantId;
}
