/*
 * Shared single node for unsupported statements: of() always returns the same instance, which has
 * no position and the UN_SUPPORTED_TYPE SQL type.
 */
package com.rallavex.bigmeta.parse.ast.schema;

import com.rallavex.bigmeta.parse.enums.SqlType;

public final class UnsupportedSchema extends BaseSchema{

    private static final UnsupportedSchema INSTANCE = new UnsupportedSchema();

    private UnsupportedSchema() {
        super(null, SqlType.UN_SUPPORTED_TYPE);
    }


    public static UnsupportedSchema of() {
        return INSTANCE;
    }
}
