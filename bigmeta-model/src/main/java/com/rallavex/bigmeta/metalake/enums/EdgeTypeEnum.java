/*
 * Enumerates lineage graph edge types, each carrying a camel-case code. The edges cover
 * containment between task, SQL, database, schema, table and column, direct lineage, indirect
 * lineage through SQL, and column flow through processes and operators.
 */
package com.rallavex.bigmeta.metalake.enums;

import lombok.Getter;

@Getter
public enum EdgeTypeEnum {
    TASK_HAVE_SQL("TaskHaveSql"),
    DATABASE_HAVE_DATABASE_SCHEMA("DatabaseHaveDatabaseSchema"),
    DATABASE_SCHEMA_HAVE_TABLE("DatabaseSchemaHaveTable"),

    TABLE_HAVE_COLUMN("TableHaveColumn"),
    SQL_CONTAIN_PROCESS("SqlContainProcess"),

    /**
     * 直接血缘
     */
    TABLE_DIRECT_TABLE("TableDirectTable"),
    COLUMN_DIRECT_COLUMN("ColumnDirectColumn"),
    TABLE_DIRECT_INPUT_SQL("TableDirectInputSql"),

    /**
     * 间接血缘
     */
    TABLE_INDIRECT_INPUT_SQL("TableIndirectInputSql"),
    SQL_OUTPUT_TABLE("SqlOutputTable"),

    COLUMN_AFFECT_SQL("ColumnAffectSql"),
    COLUMN_INPUT_PROCESS("ColumnInputProcess"),
    PROCESS_OUTPUT_COLUMN("ProcessOutputColumn"),
    VIRTUAL_COLUMN_INPUT_OPERATOR("VirtualColumnInputOperator"),
    OPERATOR_OUTPUT_VIRTUAL_COLUMN("OperatorOutputVirtualColumn"),
    COLUMN_INPUT_OPERATOR("ColumnInputOperator"),
    VIRTUAL_COLUMN_OUTPUT_PROCESS("VirtualColumnOutputProcess");

    /**
     * This is the camel-case string that sqlIdEffectEdge compares against, not the constant name.
     */
    private final String code;

    EdgeTypeEnum(String code) {
        this.code = code;
    }

    /**
     * Matches only the exact codes of the two direct-lineage edges, so "TableDirectTable" gives
     * true while "TABLE_DIRECT_TABLE" or null gives false.
     */
    public static boolean sqlIdEffectEdge(String typeCode) {
        return TABLE_DIRECT_TABLE.getCode().equals(typeCode) ||
                COLUMN_DIRECT_COLUMN.getCode().equals(typeCode);
    }
}
