/*
 * Serializable response entry describing how one output column is derived from its input columns,
 * logic and task.
 */
package com.rallavex.bigmeta.controller.open.api.vo;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * [请求返回类]
 */
@Data
public class ProcessOpenApiVO implements Serializable {
    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -3963395740738597292L;
    /**
     * 逻辑集合
     */
    private Set<String> functionList;
    /**
     * 输入字段集合
     */
    private Set<String> inputColumnGuidList;
    /**
     * 输出字段guid
     */
    private String outputColumnGuid;
    /**
     * 任务guid
     */
    private String taskGuid;
}
