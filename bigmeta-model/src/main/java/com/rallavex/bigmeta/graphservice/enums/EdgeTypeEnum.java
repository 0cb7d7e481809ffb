/*
 * Edge types of the metadata graph, each holding a CamelCase code that edgeType turns into
 * underscore form. The comments above the constants group them into ownership edges, direct
 * lineage edges between tables and between columns, and input and output edges linking tables,
 * columns, SQL, processes, operators and virtual columns.
 */
package com.rallavex.bigmeta.graphservice.enums;

import cn.hutool.core.util.StrUtil;

public enum EdgeTypeEnum {

    /**
     * 元数据实体之间的从属边，包括：Task-Sql, Database-DatabaseSchema, DatabaseSchema-Table, Table-Column
     */
    TASK_HAVE_SQL("TaskHaveSql"),
    DATABASE_HAVE_DATABASE_SCHEMA("DatabaseHaveDatabaseSchema"),
    DATABASE_SCHEMA_HAVE_TABLE("DatabaseSchemaHaveTable"),
    TABLE_HAVE_COLUMN("TableHaveColumn"),

    /**
     * SqlContainProcess从sql指向process
     */
    SQL_CONTAIN_PROCESS("SqlContainProcess"),

    /**
     * TableDirectTable: 直接血缘表->表， ColumnDirectColumn直接血缘字段->字段
     */
    TABLE_DIRECT_TABLE("TableDirectTable"),
    COLUMN_DIRECT_COLUMN("ColumnDirectColumn"),

    /**
     * 表、列到sql的输入边，SqlOutputTable从sql指向表
     */
    TABLE_DIRECT_INPUT_SQL("TableDirectInputSql"),
    TABLE_INDIRECT_INPUT_SQL("TableIndirectInputSql"),
    SQL_OUTPUT_TABLE("SqlOutputTable"),
    COLUMN_AFFECT_SQL("ColumnAffectSql"),

    /**
     * 列输入到process，process输出到列
     */
    COLUMN_INPUT_PROCESS("ColumnInputProcess"),
    PROCESS_OUTPUT_COLUMN("ProcessOutputColumn"),

    /**
     * VirtualColumn与operator之间的边
     */
    VIRTUAL_COLUMN_INPUT_OPERATOR("VirtualColumnInputOperator"),
    OPERATOR_OUTPUT_VIRTUAL_COLUMN("OperatorOutputVirtualColumn"),

    /**
     * 列输入到operator的边，VirtualColumn输出到process的边
     */
    COLUMN_INPUT_OPERATOR("ColumnInputOperator"),
    VIRTUAL_COLUMN_OUTPUT_PROCESS("VirtualColumnOutputProcess");

    private final String code;

    EdgeTypeEnum(String code) {
        this.code = code;
    }

    /**
     * Converts the code with Hutool's toUnderlineCase, e.g. "TaskHaveSql" becomes "task_have_sql";
     * getCode returns the unconverted CamelCase form.
     */
    public String edgeType() {
        return StrUtil.toUnderlineCase(this.code);
    }

    public String getCode() {
        return code;
    }
}
