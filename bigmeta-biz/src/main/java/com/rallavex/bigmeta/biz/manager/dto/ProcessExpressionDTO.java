package com.rallavex.bigmeta.biz.manager.dto;

import lombok.Data;

/**
 * One process that writes a column: the process guid, the task it belongs to, its overview
 * expression (compressed across temp tables when asked) and the process type derived from it.
 */
@Data
public class ProcessExpressionDTO {

    /** 加工过程guid */
    private String processGuid;

    private String taskGuid;

    private String taskId;

    private String taskName;

    /** 口径表达式 */
    private String expression;

    /** 加工类型, see ProcessTypeEnum */
    private String processType;
}
