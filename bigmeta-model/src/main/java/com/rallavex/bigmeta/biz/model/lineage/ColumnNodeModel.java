package com.rallavex.bigmeta.biz.model.lineage;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A column on a table node of the operator lineage graph. Two nodes are the same column when their
 * ids (column guids) match, whatever else they carry.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ColumnNodeModel {

    /**
     * 字段guid
     */
    @EqualsAndHashCode.Include
    private String id;

    private String name;

    /**
     * 字段类型分组, e.g. OTHER
     */
    private String dataType;

    private String description;

    private String tableGuid;

    /**
     * 口径表达式
     */
    private String caliber;
}
