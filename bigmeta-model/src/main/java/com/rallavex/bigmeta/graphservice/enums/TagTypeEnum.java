/*
 * Vertex tag types, each with a CamelCase code; getInstance finds a type by constant name or
 * throws.
 */
package com.rallavex.bigmeta.graphservice.enums;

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

    /**
     * 获取枚举实例，不存在则抛错
     *
     * @param code 枚举大小写不敏感
     */
    public static TagTypeEnum getInstance(String code) {
        for (TagTypeEnum tagTypeEnum : TagTypeEnum.values()) {
            // Compares against the constant name, not the code, ignoring case: "database_schema"
            // finds DATABASE_SCHEMA but "DatabaseSchema" finds nothing; a null code never matches,
            // so it reaches the exception.
            if (tagTypeEnum.name().equalsIgnoreCase(code)) {
                return tagTypeEnum;
            }
        }

        throw new IllegalArgumentException(String.format("Tag type code: %s not found.", code));
    }

    public String getCode() {
        return code;
    }
}
