package com.rallavex.bigmeta.custom;

/**
 * @desc parse message 内容类型
 */
public enum ParseMessageContentType {

    /**
     * task
     */
    TASK,

    /**
     * sql
     */
    SQL,

    /**
     * task delete
     */
    TASK_DELETE,

}
