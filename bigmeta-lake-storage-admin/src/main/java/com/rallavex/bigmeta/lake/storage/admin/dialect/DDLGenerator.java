/*
 * Defines how a dialect turns Table and Column models into create, alter and drop statement
 * strings, and supplies the pieces that dialects plug together. The static helpers build per-type
 * mappings from a Column to a type string. bindTo wraps those mappings in a ColumnModelAdaptor,
 * registers it together with a TableModelAdaptor on a fresh StringTemplate group, and hands that
 * group to every render in the set, so templates can read name, comment, columns and type. guess
 * picks a generator by looking up the data source's JDBC driver name in DDL_DRIVER_MAP.
 */
package com.rallavex.bigmeta.lake.storage.admin.dialect;

import com.rallavex.bigmeta.common.exception.LakeErrorCode;
import com.rallavex.bigmeta.lake.storage.admin.dialect.postgre.PostgreSQL;
import com.rallavex.bigmeta.lake.storage.admin.exception.DialectException;
import com.rallavex.bigmeta.lake.storage.admin.exception.DialectRenderException;
import com.rallavex.bigmeta.lake.storage.admin.model.Column;
import com.rallavex.bigmeta.lake.storage.admin.model.Table;
import com.rallavex.bigmeta.metalake.enums.ColumnTypeEnum;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.stringtemplate.v4.Interpreter;
import org.stringtemplate.v4.ModelAdaptor;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.misc.STNoSuchPropertyException;

public interface DDLGenerator {

    String genCreateTable(Table table) throws DialectRenderException;

    String genAlterTable(Table table, Column[] add, Column[] drop) throws DialectRenderException;

    String genDropTable(String name) throws DialectRenderException;

    /**
     * @return a type mapping that always yields the given type
     */
    static Function<Column, String> constant(String type) {
        // The column argument is ignored, so every column of this type renders the same text.
        return ign -> type;
    }

    /**
     * @return a type mapping rendered as name(length)
     */
    static Function<Column, String> length(String name) {
        // For example, length("varchar") applied to a column whose length() is 64 yields
        // "varchar(64)".
        return column -> name + "(" + column.length() + ")";
    }

    /**
     * @return a type mapping rendered as name(precision,scale)
     */
    static Function<Column, String> precisionScale(String name) {
        // For example, precisionScale("decimal") with precision 10 and scale 2 yields
        // "decimal(10,2)".
        return column -> name + "(" + column.precision() + "," + column.scale() + ")";
    }

    /**
     * Binds the renders to a template group that knows how to read tables and columns.
     */
    default void bindTo(EnumSet<? extends DDLGeneratorRender> renders, Map<ColumnTypeEnum, Function<Column, String>> typeMappings) {
        // Each call builds a new group through an instance initializer, and every render in the
        // set receives this same group.
        STGroup binding = new STGroup() {{
            registerModelAdaptor(Table.class, new TableModelAdaptor());
            registerModelAdaptor(Column.class, new ColumnModelAdaptor(typeMappings));
        }};
        renders.forEach(it -> it.with(binding));
    }

    /**
     * JDBC driver name to generator lookup.
     */
    Map<String, ThrowingFunction<DatabaseMetaData, DDLGenerator, SQLException>> DDL_DRIVER_MAP = new HashMap<String, ThrowingFunction<DatabaseMetaData, DDLGenerator, SQLException>>() {{
        // The driver name must equal DatabaseMetaData.getDriverName() exactly; PostgreSQL is the
        // only entry registered here.
        put(PostgreSQL.driver(), PostgreSQL::lookup);
    }};

    Logger LOG = LoggerFactory.getLogger(DDLGenerator.class);

    /**
     * Picks the generator matching the data source's JDBC driver.
     */
    static DDLGenerator guess(DataSource dataSource) throws SQLException {
        Objects.requireNonNull(dataSource);
        // The lookup runs inside try-with-resources, so the metadata is used while the connection
        // is still open and the connection is closed afterwards.
        try (var conn = dataSource.getConnection()) {
            var meta = conn.getMetaData();
            var driverName = meta.getDriverName();
            if (!DDL_DRIVER_MAP.containsKey(driverName)) {
                // A driver name with no entry goes to DialectException.throwEx with
                // DIALECT_DRIVER_NOT_FOUND instead of reaching the lookup.
                return (DDLGenerator) DialectException.throwEx(LakeErrorCode.DIALECT_DRIVER_NOT_FOUND, driverName + " has not supported.");
            }
            return DDL_DRIVER_MAP.get(meta.getDriverName()).apply(meta);
        }
    }

    /**
     * Exposes table properties to string templates.
     */
     class TableModelAdaptor implements ModelAdaptor<Table> {

        /**
         * Templates can read only these three properties of a table.
         */
        Map<String, Function<Table, ?>> tablePropsLookup = new HashMap<>() {{
            put("name", Table::name);
            put("comment", Table::comment);
            put("columns", Table::columns);
        }};

        @Override
        public Object getProperty(Interpreter interp, ST self, Table o, Object property,
                                 String propertyName) throws STNoSuchPropertyException {
            // A property name outside the map returns a null function, so apply throws a
            // NullPointerException rather than STNoSuchPropertyException.
            return tablePropsLookup.get(propertyName).apply(o);
        }

    }

    /**
     * Exposes column properties to string templates, mapping types through typeMappings.
     */
     class ColumnModelAdaptor implements ModelAdaptor<Column> {

        Map<String, Function<Column, ?>> columnPropsLookup = new HashMap<>() {{
            put("name", Column::name);
            put("comment", Column::comment);
            // The lambda reads the typeMappings field at render time, after the constructor has
            // filled it. A null column type fails the requireNonNull check, and a type with no
            // mapping throws when apply is called on null.
            put("type", (Function<Column, Object>) it -> typeMappings.get(Objects.requireNonNull(it.type())).apply(it));
        }};

        /**
         * The caller's entries are copied in, so changes to the caller's map after construction
         * are not seen here.
         */
        Map<ColumnTypeEnum, Function<Column,String>> typeMappings = new EnumMap<>(ColumnTypeEnum.class);

        public ColumnModelAdaptor(Map<ColumnTypeEnum, Function<Column, String>> typeMappings) {
            Objects.requireNonNull(typeMappings);
            this.typeMappings.putAll(typeMappings);
        }

        @Override
        public Object getProperty(Interpreter interp, ST self, Column o, Object property,
                                  String propertyName) throws STNoSuchPropertyException {
            return columnPropsLookup.get(propertyName).apply(o);
        }

    }

    /**
     * Allows method references such as PostgreSQL::lookup, which throw SQLException, to be stored
     * in DDL_DRIVER_MAP.
     */
    @FunctionalInterface
    interface ThrowingFunction<T, R, E extends Exception> {
        R apply(T input) throws E;
    }

}
