/*
 * Enumerates insert keywords, currently only OVERWRITE, for use as Calcite symbol literals.
 */
package com.rallavex.bigmeta.parse.build.calcite.extend;

import org.apache.calcite.sql.SqlLiteral;
import org.apache.calcite.sql.parser.SqlParserPos;

/**
 * Description Insert keywords: OVERWRITE
 *
 */
public enum RichSqlInsertKeyword {
    /**
     * overwrite
     */
    OVERWRITE;

    public SqlLiteral symbol(SqlParserPos position) {
        // The returned literal holds this enum constant as its value.
        return SqlLiteral.createSymbol(this, position);
    }
}
