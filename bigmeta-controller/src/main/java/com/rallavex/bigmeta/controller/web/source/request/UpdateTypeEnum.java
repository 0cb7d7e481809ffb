package com.rallavex.bigmeta.controller.web.source.request;

/**
 * 更新类型枚举
 */
public enum UpdateTypeEnum {
    /**
     * 分区更新
     */
    PARTITION,
    /**
     * 全量更新
     */
    ALL;
}
