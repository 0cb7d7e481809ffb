/*
 * Kinds of node, each with a code string that BaseTag reports as its type code, for example
 * DATABASE_SCHEMA gives DatabaseSchema; the last two serve operator column lineage.
 */
package com.rallavex.bigmeta.convert.schema.base;

public enum TagType {

    /**
     * sql表示的血缘节点
     */
    TASK("Task"),
    SQL("Sql"),
    DATABASE("Database"),
    DATABASE_SCHEMA("DatabaseSchema"),
    TABLE("Table"),
    COLUMN("Column"),
    PROCESS("Process"),

    /**
     * operator表示的字段血缘节点
     */
    OPERATOR("Operator"),
    VIRTUAL_COLUMN("VirtualColumn")
    ;

    private final String code;

    TagType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
