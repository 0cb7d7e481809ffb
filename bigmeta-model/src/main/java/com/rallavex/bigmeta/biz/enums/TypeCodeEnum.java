/*
 * Names the built-in type codes, each constant holding the PascalCase string it is known by. Two
 * helpers return fresh mutable lists of these codes: builtinList covers every constant in
 * declaration order, while notDisplayedBuiltinList leaves out the few that are shown, so callers
 * can filter type lists by membership.
 */
package com.rallavex.bigmeta.biz.enums;

import java.util.ArrayList;
import java.util.List;

public enum TypeCodeEnum {
    DATABASE("Database"),
    TABLE("Table"),
    COLUMN("Column"),
    DATABASE_SCHEMA("DatabaseSchema"),
    TASK("Task"),
    SQL("Sql"),
    PROCESS("Process"),
    OPERATOR("Operator"),
    VIRTUAL_COLUMN("VirtualColumn"),
    TASK_HAVE_SQL("TaskHaveSql"),
    DATABASE_HAVE_DATABASE_SCHEMA("DatabaseHaveDatabaseSchema"),
    DATABASE_SCHEMA_HAVE_TABLE("DatabaseSchemaHaveTable"),
    TABLE_HAVE_COLUMN("TableHaveColumn"),
    SQL_GENERATE_CALIBER("SqlGenerateCaliber"),
    TABLE_DIRECT_TABLE("TableDirectTable"),
    TABLE_INDIRECT_TABLE("TableIndirectTable"),
    COLUMN_DIRECT_COLUMN("ColumnDirectColumn"),
    COLUMN_INDIRECT_COLUMN("ColumnIndirectColumn"),
    TABLE_INPUT_SQL("TableInputSql"),
    SQL_OUTPUT_TABLE("SqlOutputTable"),
    COLUMN_INPUT_CALIBER("ColumnInputCaliber"),
    CALIBER_OUTPUT_COLUMN("CaliberOutputColumn"),
    VIRTUAL_COLUMN_INPUT_OPERATOR("VirtualColumnInputOperator"),
    OPERATOR_OUTPUT_VIRTUAL_COLUMN("OperatorOutputVirtualColumn"),
    COLUMN_INPUT_OPERATOR("ColumnInputOperator"),
    VIRTUAL_COLUMN_OUTPUT_CALIBER("VirtualColumnOutputCaliber");

    private final String code;

    TypeCodeEnum(String code) {
        this.code = code;
    }

    /**
     * Every constant except DATABASE, TABLE and COLUMN, in declaration order: 26 constants minus
     * those 3 gives 23 codes. A newly added constant is left out here unless appended by hand.
     */
    public static List<String> notDisplayedBuiltinList() {
        List<String> builtinList = new ArrayList<>();
        // Starts at the fourth constant, since the first three are the only ones excluded.
        builtinList.add(DATABASE_SCHEMA.getCode());
        builtinList.add(TASK.getCode());
        builtinList.add(SQL.getCode());
        builtinList.add(PROCESS.getCode());
        builtinList.add(OPERATOR.getCode());
        builtinList.add(VIRTUAL_COLUMN.getCode());
        builtinList.add(TASK_HAVE_SQL.getCode());
        builtinList.add(DATABASE_HAVE_DATABASE_SCHEMA.getCode());
        builtinList.add(DATABASE_SCHEMA_HAVE_TABLE.getCode());
        builtinList.add(TABLE_HAVE_COLUMN.getCode());
        builtinList.add(SQL_GENERATE_CALIBER.getCode());
        builtinList.add(TABLE_DIRECT_TABLE.getCode());
        builtinList.add(TABLE_INDIRECT_TABLE.getCode());
        builtinList.add(COLUMN_DIRECT_COLUMN.getCode());
        builtinList.add(COLUMN_INDIRECT_COLUMN.getCode());
        builtinList.add(TABLE_INPUT_SQL.getCode());
        builtinList.add(SQL_OUTPUT_TABLE.getCode());
        builtinList.add(COLUMN_INPUT_CALIBER.getCode());
        builtinList.add(CALIBER_OUTPUT_COLUMN.getCode());
        builtinList.add(VIRTUAL_COLUMN_INPUT_OPERATOR.getCode());
        builtinList.add(OPERATOR_OUTPUT_VIRTUAL_COLUMN.getCode());
        builtinList.add(COLUMN_INPUT_OPERATOR.getCode());
        builtinList.add(VIRTUAL_COLUMN_OUTPUT_CALIBER.getCode());
        return builtinList;
    }

    /**
     * Derived from values(), so it tracks the declaration and holds all 26 codes; each call builds
     * a new list the caller may modify.
     */
    public static List<String> builtinList() {
        List<String> builtinList = new ArrayList<>();
        for (TypeCodeEnum value : TypeCodeEnum.values()) {
            builtinList.add(value.getCode());
        }
        return builtinList;
    }

    public String getCode() {
        return code;
    }
}
