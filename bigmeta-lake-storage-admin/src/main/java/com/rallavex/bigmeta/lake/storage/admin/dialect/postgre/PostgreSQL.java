/*
 * Generates PostgreSQL DDL text for lake tables by filling the PostgreSQLDDLRender templates. The
 * constructor hands every render constant and this instance's TYPE_MAPPINGS to bindTo. The gen
 * methods then render with the positional arguments name, comment, columns. lookup picks
 * PostgreSQL92 for servers at 9.2 or newer and this base class otherwise.
 */
package com.rallavex.bigmeta.lake.storage.admin.dialect.postgre;

import com.rallavex.bigmeta.lake.storage.admin.dialect.DDLGenerator;
import com.rallavex.bigmeta.lake.storage.admin.model.Column;
import com.rallavex.bigmeta.lake.storage.admin.model.Table;
import com.rallavex.bigmeta.metalake.enums.ColumnTypeEnum;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public class PostgreSQL
        implements DDLGenerator {

    /**
     * A per-instance map, so PostgreSQL92 can replace an entry without affecting other generators.
     * Field initializers run before the constructor body, so the map is already filled when bindTo
     * is called. DECIMAL and NUMERIC use precisionScale, whose text can depend on the column; CHAR
     * is fixed at char(1); INT and BIGINT both map to int8.
     */
    protected final Map<ColumnTypeEnum, Function<Column, String>> TYPE_MAPPINGS = new HashMap<ColumnTypeEnum, Function<Column, String>>() {
        {
            put(ColumnTypeEnum.DATE, DDLGenerator.constant("date"));
            put(ColumnTypeEnum.TIME, DDLGenerator.constant("time"));
            put(ColumnTypeEnum.DATETIME, DDLGenerator.constant("timestamp"));
            put(ColumnTypeEnum.TIMESTAMP, DDLGenerator.constant("timestamp"));
            put(ColumnTypeEnum.BYTEINT, DDLGenerator.constant("int2"));
            put(ColumnTypeEnum.SMALLINT, DDLGenerator.constant("int2"));
            put(ColumnTypeEnum.NUMBER, DDLGenerator.constant("int4"));
            put(ColumnTypeEnum.INT, DDLGenerator.constant("int8"));
            put(ColumnTypeEnum.BIGINT, DDLGenerator.constant("int8"));
            put(ColumnTypeEnum.BYTES, DDLGenerator.constant("bytea"));
            put(ColumnTypeEnum.BOOLEAN, DDLGenerator.constant("boolean"));
            put(ColumnTypeEnum.CHAR, DDLGenerator.constant("char(1)"));
            put(ColumnTypeEnum.VARCHAR, DDLGenerator.length("varchar"));
            put(ColumnTypeEnum.DECIMAL, DDLGenerator.precisionScale("numeric"));
            put(ColumnTypeEnum.NUMERIC, DDLGenerator.precisionScale("numeric"));
            put(ColumnTypeEnum.DOUBLE, DDLGenerator.constant("float8"));
            put(ColumnTypeEnum.FLOAT, DDLGenerator.constant("float4"));
            put(ColumnTypeEnum.STRING, DDLGenerator.length("varchar"));
            put(ColumnTypeEnum.MEDIUMTEXT, DDLGenerator.constant("text"));
            put(ColumnTypeEnum.TEXT, DDLGenerator.constant("text"));
            put(ColumnTypeEnum.JSON, DDLGenerator.constant("text"));
        }
    };


    public PostgreSQL() {
        // LOG is inherited, since this class declares none; the message is built only when debug
        // logging is on.
        if (LOG.isDebugEnabled()) {
            LOG.debug(
                " Initialize PostgreSQL Type Mappings\n" +
                    " Type.DATE, constant(\"date\"))\n" +
                    " Type.TIME, constant(\"time\"))\n" +
                    " Type.TIMESTAMP, constant(\"timestamp\"))\n" +
                    " Type.SHORT, constant(\"int2\"))\n" +
                    " Type.INTEGER, constant(\"int4\"))\n" +
                    " Type.LONG, constant(\"int8\"))\n" +
                    " Type.BYTE, constant(\"bytea\"))\n" +
                    " Type.BOOLEAN, constant(\"boolean\"))\n" +
                    " Type.CHAR, constant(\"char(1)\"))\n" +
                    " Type.DECIMAL, precisionScale(\"numeric\"))\n" +
                    " Type.DOUBLE, constant(\"float8\"))\n" +
                    " Type.FLOAT, constant(\"float4\"))\n" +
                    " Type.STRING, length(\"varchar\"))\n" +
                    " Type.TEXT, constant(\"text\"))\n" +
                    " Type.JSON, constant(\"text\"))\n");
        }
        // A subclass constructor body runs after this line, so this first bind always sees the
        // base mappings.
        bindTo(EnumSet.allOf(PostgreSQLDDLRender.class), TYPE_MAPPINGS);
    }


    @Override
    public String genCreateTable(Table table) {
        // A null table name fails here with NullPointerException before any rendering; unlike the
        // Nebula generators, render failures are not wrapped.
        Objects.requireNonNull(table.name());
        return PostgreSQLDDLRender.ADD_TABLE.render(table.name(), table.comment(), table.columns());
    }

    @Override
    public String genAlterTable(final Table table, Column[] add, Column[] drop) {
        Objects.requireNonNull(table.name());
        // Drops are rendered before adds, so a column name found in both arrays is removed and
        // then re-created within one script. ALTER_TABLE here only re-issues comments.
        return PostgreSQLDDLRender.ALTER_TABLE.render(table.name(), table.comment(), table.columns())
                + PostgreSQLDDLRender.DROP_COLUMN.render(table.name(), drop)
                + PostgreSQLDDLRender.ADD_COLUMN.render(table.name(), add);
    }

    @Override
    public String genDropTable(final String name) {
        Objects.requireNonNull(name);
        return PostgreSQLDDLRender.DROP_TABLE.render(name);
    }

    /**
     * Example: 9.1 gives PostgreSQL, while 9.2 and 10.0 give PostgreSQL92, whose JSON type is json
     * instead of text. Any SQLException from the metadata calls is passed on to the caller.
     */
    public static DDLGenerator lookup(DatabaseMetaData meta) throws SQLException {
        int majorVersion = meta.getDatabaseMajorVersion();
        int minorVersion = meta.getDatabaseMinorVersion();
        if (majorVersion > 9 || (majorVersion == 9 && minorVersion >= 2)) {
            return new PostgreSQL92();
        }
        return new PostgreSQL();

    }

    /**
     * Returns a fixed driver name string; nothing in this class reads it.
     */
    public static String driver() {
        return "PostgreSQL JDBC Driver";
    }
}
