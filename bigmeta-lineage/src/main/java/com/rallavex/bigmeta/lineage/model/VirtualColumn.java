/*
 * Represents a column inside a virtual table, tied to a scanned table, its group and position, and
 * the operators that feed it. Both constructors start the operator list empty, and chained setters
 * return the instance. Equality and hashing use every field except the build flag.
 */
package com.rallavex.bigmeta.lineage.model;

import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@ToString
public class VirtualColumn {

    /**
     * 表名
     */
    private MultiplePartName scanTableName;

    /**
     * 虚拟表名
     */
    private String virtualTableName;

    /**
     * 列名
     */
    private String columnName;

    /**
     * 位于第几层
     */
    private Integer group;

    /**
     * 位于第几个元素
     */
    private Integer position;

    /**
     * 上层算子列
     */
    private List<Operator> inputOperators;

    private boolean isBuild;

    public VirtualColumn() {
        this.inputOperators = Lists.newArrayList();
    }

    /**
     * Leaves scan table, group and position null, to be filled in later by chained setters.
     */
    public VirtualColumn(String virtualTableName, String columnName) {
        this.virtualTableName = virtualTableName;
        this.columnName = columnName;
        this.inputOperators = Lists.newArrayList();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VirtualColumn that = (VirtualColumn) o;
        // Comparing inputOperators delegates to Operator.equals, which in turn compares each
        // operator's own input columns.
        return Objects.equal(scanTableName, that.scanTableName) && Objects.equal(virtualTableName, that.virtualTableName)
            && Objects.equal(columnName, that.columnName) && Objects.equal(group, that.group) && Objects.equal(
            position, that.position) && Objects.equal(inputOperators, that.inputOperators);
    }

    @Override
    public int hashCode() {
        // Operator hashes omit their input columns, so this hash stops after one level of
        // operators.
        return java.util.Objects.hash(scanTableName, virtualTableName, columnName, group, position, inputOperators);
    }
}
