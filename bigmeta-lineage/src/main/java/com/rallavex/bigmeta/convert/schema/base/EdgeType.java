/*
 * Kinds of edge, each with a fixed code string that BaseEdge reports as its type code; the first
 * group covers SQL-level lineage and the second covers column lineage through operators.
 */
package com.rallavex.bigmeta.convert.schema.base;

public enum EdgeType {

    /**
     * sql表示的血缘边
     */
    TASK_HAVE_SQL("TaskHaveSql"),
    DATABASE_HAVE_DATABASE_SCHEMA("DatabaseHaveDatabaseSchema"),
    DATABASE_SCHEMA_HAVE_TABLE("DatabaseSchemaHaveTable"),
    TABLE_HAVE_COLUMN("TableHaveColumn"),
    SQL_CONTAIN_PROCESS("SqlContainProcess"),
    TABLE_DIRECT_TABLE("TableDirectTable"),
    COLUMN_DIRECT_COLUMN("ColumnDirectColumn"),
    TABLE_DIRECT_INPUT_SQL("TableDirectInputSql"),
    TABLE_INDIRECT_INPUT_SQL("TableIndirectInputSql"),
    SQL_OUTPUT_TABLE("SqlOutputTable"),
    COLUMN_AFFECT_SQL("ColumnAffectSql"),
    COLUMN_INPUT_PROCESS("ColumnInputProcess"),
    PROCESS_OUTPUT_COLUMN("ProcessOutputColumn"),

    /**
     * operator表示的字段血缘边
     */
    VIRTUAL_COLUMN_INPUT_OPERATOR("VirtualColumnInputOperator"),
    OPERATOR_OUTPUT_VIRTUAL_COLUMN("OperatorOutputVirtualColumn"),
    COLUMN_INPUT_OPERATOR("ColumnInputOperator"),
    VIRTUAL_COLUMN_OUTPUT_PROCESS("VirtualColumnOutputProcess")
    ;

    /**
     * Each code is the constant name in upper camel case, for example TABLE_HAVE_COLUMN gives
     * TableHaveColumn; the enum offers no lookup from code back to constant.
     */
    private final String code;

    EdgeType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
