/*
 * Serializable response entry tying one table or column entity and its task to its direct upstream
 * dependency guids.
 */
package com.rallavex.bigmeta.controller.open.api.vo;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * [请求返回类]
 */
@Data
public class TableOpenApiVo implements Serializable {
    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -1238392779227292413L;
    /**
     * 输出字段guid
     */
    private String entityGuid;
    /**
     * 表/字段
     */
    private String entityType;
    /**
     * 任务id
     */
    private String taskGuid;
    /**
     * 直接上游依赖
     */
    private Set<String> influences;
}
