/*
 * Carries a table's identity, type, description, Chinese label and the set of column guids it
 * holds, with Lombok generating accessors and both constructors.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * All-args constructor parameters follow field declaration order, so reordering fields changes its
 * signature.
 */
@
        Data
@
        NoArgsConstructor
@
        AllArgsConstructor
public class ProcessTableDTO {
    /**
     * 表guid
     */
    private String tableGuid;

    /**
     * 表名称
     */
    private String tableName;

    /**
     * 表类型
     */
    private String tableType;

    /**
     * 表描述
     */
    private String tableDescription;

    /**
     * 中文名称
     */
    private String tableLabel;

    /**
     * 表节点持有的字段guid集合
     */
    private Set<String> holdingColumnGuidSet;
}
