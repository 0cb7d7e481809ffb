/*
 * Identifies a source column by table guid and column name, and precomputes their dot-joined form
 * as columnFullGuid.
 */
package com.rallavex.bigmeta.parse.ast.trace;

import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 源表和源字段信息
 * <br>
 * 相等性只比较 tableGuid 与 columnName
 */
@Data
@EqualsAndHashCode(exclude = {"tableName", "columnFullGuid"})
public class TableScanColumn {
    /**
     * 名称组
     */
    private MultiplePartName tableName;
    /**
     * 表全局唯一id
     */
    private final String tableGuid;
    /**
     * 字段名称
     */
    private final String columnName;
    /**
     * 源表字段全局唯一id
     */
    private final String columnFullGuid;

    public TableScanColumn(MultiplePartName tableName, String tableGuid, String columnName) {
        this.tableName = tableName;
        this.tableGuid = tableGuid;
        this.columnName = columnName;
        // For example, guid t1 and column id give t1.id, and a null part becomes "null". Equality
        // ignores this field and tableName, so two instances with the same guid and column are
        // equal.
        this.columnFullGuid = String.join(".", tableGuid, columnName);
    }


}
