/*
 * Enumerates the node tags of the lineage graph with camel-case codes, covering tasks, SQL,
 * databases, schemas, tables, columns, processes, operators and virtual columns.
 */
package com.rallavex.bigmeta.metalake.enums;

public enum TagTypeEnum {
    TASK("Task"),
    SQL("Sql"),
    DATABASE("Database"),
    DATABASE_SCHEMA("DatabaseSchema"),
    TABLE("Table"),
    COLUMN("Column"),
    PROCESS("Process"),
    OPERATOR("Operator"),
    VIRTUAL_COLUMN("VirtualColumn");

    private final String code;

    TagTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
