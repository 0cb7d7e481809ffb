/*
 * Maps a type code string onto a routing constant, falling back to Default.
 */
package com.rallavex.bigmeta.service.strategy;

/**
 * 类型策略
 */
public enum TypeCodeRouterEnum {

    DatabaseSchema,
    Database,
    Table,
    Column,
    Default
    ;

    /**
     * The match ignores case, and a null or unmatched code yields Default.
     */
    public static TypeCodeRouterEnum getEnumByName(String typeCode) {
        for (TypeCodeRouterEnum value : values()) {
            if (value.name().equalsIgnoreCase(typeCode)) {
                return value;
            }
        }
        return Default;
    }


}
