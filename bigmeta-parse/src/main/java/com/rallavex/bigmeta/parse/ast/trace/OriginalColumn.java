/*
 * Tracks one source table column as it flows through an expression, along with the names of the
 * functions applied to it. Adding a function never changes the receiver. Each copyThen method
 * first builds a copy with its own insertion-ordered LinkedHashSet of names, sharing the same
 * TableScanColumn, and then adds to that copy.
 */
package com.rallavex.bigmeta.parse.ast.trace;

import com.rallavex.bigmeta.parse.enums.FuncType;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * 原始列
 */
@Data
public class OriginalColumn {
    /**
     * 已经经过的处理函数
     */
    private Set<String> processFuncSet;

    /**
     * 源表和源字段信息
     */
    private final TableScanColumn tableScanColumn;

    /**
     * Leaves processFuncSet null. copyOf turns null into an empty set, so the add methods still
     * work on such an instance, but getProcessFuncSet on it returns null.
     */
    public OriginalColumn(TableScanColumn tableScanColumn) {
        this.tableScanColumn = tableScanColumn;
    }

    private OriginalColumn(Set<String> processFuncSet, TableScanColumn tableScanColumn) {
        this.processFuncSet = processFuncSet;
        this.tableScanColumn = tableScanColumn;
    }

    /**
     * 拷贝获取新对象
     */
    public OriginalColumn copyOf() {
        // The function set is copied, so later additions do not reach the source. tableScanColumn
        // is shared by reference.
        return new OriginalColumn(
                Objects.isNull(processFuncSet) ? Sets.newLinkedHashSet() : Sets.newLinkedHashSet(processFuncSet),
                this.tableScanColumn
        );
    }


    /**
     * 拷贝获取新对象然后增加处理函数
     */
    public OriginalColumn copyThenAddFunc(String func) {
        OriginalColumn originalColumn = this.copyOf();
        // A name already in the set is not added twice. For example, a column carrying {max} that
        // is given max again still carries {max}.
        originalColumn.getProcessFuncSet().add(func);
        return originalColumn;
    }

    /**
     * 拷贝获取新对象然后增加处理函数
     */
    public OriginalColumn copyThenAddFunc(FuncType funcType) {
        return copyThenAddFunc(funcType.getName());
    }

    /**
     * 拷贝获取新对象然后批量增加处理函数
     */
    public OriginalColumn copyThenBatchAddFunc(List<FuncType> funcTypeList) {
        OriginalColumn originalColumn = copyOf();
        // Names are appended in list order after any existing ones, so adding [first, second]
        // keeps first before second.
        originalColumn.getProcessFuncSet().addAll(
                funcTypeList.stream().map(FuncType::getName).collect(Collectors.toList())
        );

        return originalColumn;
    }

    /**
     * 拷贝获取新对象然后批量增加处理函数
     */
    public OriginalColumn copyThenBatchAddFuncName(Collection<String> funcNameList) {
        OriginalColumn originalColumn = copyOf();
        originalColumn.getProcessFuncSet().addAll(funcNameList);
        return originalColumn;
    }

    /**
     * Equals the TableScanColumn's table guid and column name joined by a dot.
     */
    public String getColumnFullGuid() {
        return tableScanColumn.getColumnFullGuid();
    }


}
