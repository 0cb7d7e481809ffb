/*
 * Serializable response entry tying one table or column entity and its task to the guids it
 * influences.
 */
package com.rallavex.bigmeta.controller.open.api.vo;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * [请求返回类]
 */
@Data
public class InDirectTableOpenApiVO implements Serializable {
    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 2780078722127167830L;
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
     * 影响集合
     */
    private Set<String> influences;
}
