/*
 * Generates Nebula DDL text for lake tables through StringTemplate, rendering a table either as a
 * tag (V, with the _V templates) or as an edge type (E, with the _E templates). Each generator's
 * constructor hands every constant of its template enum and the shared TYPE_MAPPINGS to bindTo.
 * Each gen method then fills a template's attributes positionally (name, then comment, then
 * columns) and renders it. An alteration is three renders joined together: comment and change
 * statements, then additions, then drops. Any exception during rendering is rethrown as
 * DialectRenderException with DIALECT_RENDER_FAIL, keeping the original as the cause.
 */
package com.rallavex.bigmeta.lake.storage.admin.dialect.nebula;

import com.rallavex.bigmeta.common.exception.LakeErrorCode;
import com.rallavex.bigmeta.lake.storage.admin.dialect.DDLGenerator;
import com.rallavex.bigmeta.lake.storage.admin.dialect.DDLGeneratorRender;
import com.rallavex.bigmeta.lake.storage.admin.exception.DialectRenderException;
import com.rallavex.bigmeta.lake.storage.admin.model.Column;
import com.rallavex.bigmeta.lake.storage.admin.model.Table;
import com.rallavex.bigmeta.metalake.enums.ColumnTypeEnum;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.stringtemplate.v4.AttributeRenderer;
import org.stringtemplate.v4.STGroup;

public class Nebula {

    /**
     * Used only by the static initializer, and only when debug logging is enabled.
     */
    static final Logger LOG = LoggerFactory.getLogger(Nebula.class);

    /**
     * format="ngql" escapes backslashes and single quotes so a comment stays one string literal.
     */
    static final AttributeRenderer<String> NGQL_STRING = (o, f, l) ->
            "ngql".equals(f) ? o.replace("\\", "\\\\").replace("'", "\\'") : o;

    /**
     * Tag templates, one constant per statement kind. Each render binds its positional args in a
     * fixed order that callers must follow: name, comment, columns for table statements, and name,
     * columns for column statements.
     */
    enum _V implements DDLGeneratorRender {
        /**
         * Example: name t, comment c and columns a and b render create tag t (a <type>,b <type>);
         * followed by alter tag t comment = 'c';. A null table comment leaves out the alter
         * statement, because ST maps the inner template over nothing. A column's comment clause
         * appears only when that comment is set.
         */
        ADD_TABLE(
                " create tag <name> (<columns:{it|<it.name> <it.type><if(it.comment)> comment '<it.comment; format=\"ngql\">'<endif>}; separator=\",\">); " +
                        "<comment:{it|alter tag <name> comment = '<it; format=\"ngql\">'; }>"
        ) {
            @Override
            public String render(Object... args) {
                return st().add("name", args[0])
                        .add("comment", args[1])
                        .add("columns", args[2])
                        .render();
            }
        },
        /**
         * Emits one change statement for every column passed, whether or not it was altered, so
         * genAlterTable passes all of table.columns() here and the new and removed columns
         * separately.
         */
        ALTER_TABLE(
                " <comment:{it| alter tag <name> comment = '<it; format=\"ngql\">'; }> " +
                        "<columns:{it| alter tag <name> change (<it.name> <it.type><it.comment:{it|  comment '<it; format=\"ngql\">'}>); }>"
        ) {
            @Override
            public String render(Object... args) {
                return st().add("name", args[0])
                        .add("comment", args[1])
                        .add("columns", args[2])
                        .render();
            }
        },
        /**
         * Only name is bound; any further arguments are ignored.
         */
        DROP_TABLE(" drop tag <name>; ") {
            @Override
            public String render(Object... args) {
                return st().add("name", args[0])
                        .render();
            }
        },
        /**
         * One alter tag ... add statement for each element of args[1]; an empty array renders only
         * the leading space.
         */
        ADD_COLUMN(
                " <columns:{it| alter tag <name> add (<it.name> <it.type><it.comment:{it|  comment '<it; format=\"ngql\">'}>); }>"
        ) {
            @Override
            public String render(Object... args) {
                return st().add("name", args[0]).add("columns", args[1])
                        .render();
            }
        },
        /**
         * One drop statement per column, using only each column's name.
         */
        DROP_COLUMN(
                " <columns:{it| alter tag <name> drop (<it.name>); }>"
        ) {
            @Override
            public String render(Object... args) {
                return st().add("name", args[0])
                        .add("columns", args[1])
                        .render();
            }
        };

        final String template;
        /**
         * Set by with() and null until then. Enum constants are single JVM-wide instances, so the
         * group passed last is the one that every V generator's renders use.
         */
        STGroup group;

        _V(String template) {
            this.template = template;
        }

        @Override
        public void with(STGroup group) {
            this.group = group;
            group.registerRenderer(String.class, NGQL_STRING);
        }

        @Override
        public STGroup group() {
            return this.group;
        }

        @Override
        public String template() {
            return this.template;
        }
    }

    /**
     * The same statements as _V with edge in place of tag; argument order and render bodies match,
     * so E calls these exactly as V calls _V.
     */
    enum _E implements DDLGeneratorRender {
        ADD_TABLE(
                " create edge <name> (<columns:{it|<it.name> <it.type><if(it.comment)> comment '<it.comment; format=\"ngql\">'<endif>}; separator=\",\">); " +
                        "<comment:{it|alter edge <name> comment = '<it; format=\"ngql\">'; }>"
        ) {
            @Override
            public String render(Object... args) {
                return st().add("name", args[0])
                        .add("comment", args[1])
                        .add("columns", args[2])
                        .render();
            }
        },
        /**
         * As in _V, every column in args[2] gets a change statement, not just the changed ones.
         */
        ALTER_TABLE(
                " <comment:{it| alter edge <name> comment = '<it; format=\"ngql\">'; }> " +
                        "<columns:{it| alter edge <name> change (<it.name> <it.type><it.comment:{it|  comment '<it; format=\"ngql\">'}>); }>"
        ) {
            @Override
            public String render(Object... args) {
                return st().add("name", args[0])
                        .add("comment", args[1])
                        .add("columns", args[2])
                        .render();
            }
        },
        DROP_TABLE(" drop edge <name>; ") {
            @Override
            public String render(Object... args) {
                return st().add("name", args[0])
                        .render();
            }
        },
        ADD_COLUMN(
                " <columns:{it| alter edge <name> add (<it.name> <it.type><it.comment:{it|  comment '<it; format=\"ngql\">'}>); }>"
        ) {
            @Override
            public String render(Object... args) {
                return st().add("name", args[0])
                        .add("columns", args[1])
                        .render();
            }
        },
        DROP_COLUMN(
                " <columns:{it| alter edge <name> drop (<it.name>); }>"
        ) {
            @Override
            public String render(Object... args) {
                return st().add("name", args[0])
                        .add("columns", args[1])
                        .render();
            }
        };

        final String template;
        /**
         * Shared by all E generators through the enum singletons; null until with() runs.
         */
        STGroup group;

        _E(String template) {
            this.template = template;
        }

        @Override
        public void with(STGroup group) {
            this.group = group;
            group.registerRenderer(String.class, NGQL_STRING);
        }

        @Override
        public STGroup group() {
            return this.group;
        }

        @Override
        public String template() {
            return this.template;
        }
    }

    /**
     * Maps column types to Nebula type text and is shared by V and E. It is assigned once, in the
     * static block at the end of the class; that block runs before a V or E constructor reads the
     * field, because reading a static field of Nebula initializes the class first. A constant
     * entry ignores the column. A length entry is given a base name plus the Column, so its text
     * can vary per column. Example: INT, BIGINT and DATE all yield INT64.
     */
    static final Map<ColumnTypeEnum, Function<Column, String>> TYPE_MAPPINGS;

    /**
     * DDLGenerator that renders a table as a tag through the _V templates.
     */
    public static class V
            implements DDLGenerator {

        public V() {
            // Each new V binds the same _V singletons again, together with the shared map.
            bindTo(EnumSet.allOf(_V.class), TYPE_MAPPINGS);
        }

        @Override
        public String genCreateTable(Table table) throws DialectRenderException {

            try {
                // The comment and columns are passed as they are; a null table comment only
                // removes the comment statement.
                return _V.ADD_TABLE.render(table.name(), table.comment(), table.columns());
            } catch (Exception e) {
                throw new DialectRenderException(LakeErrorCode.DIALECT_RENDER_FAIL, "Nebula vertex render the creation of statement failed", e);
            }
        }

        @Override
        public String genAlterTable(Table table, Column[] add, Column[] drop) throws DialectRenderException {

            // Example: table t with columns a and b, add [c] and drop [d] yields change statements
            // for a and b, then add (c ...), then drop (d), with no separators beyond the
            // templates' own spaces.
            try {
                return _V.ALTER_TABLE.render(table.name(), table.comment(), table.columns()) +
                        _V.ADD_COLUMN.render(table.name(), add) +
                        _V.DROP_COLUMN.render(table.name(), drop);
            } catch (Exception e) {
                throw new DialectRenderException(LakeErrorCode.DIALECT_RENDER_FAIL, "Nebula vertex render the alteration of statement failed", e);
            }
        }

        @Override
        public String genDropTable(String name) throws DialectRenderException {
            try {
                // Only the name is needed, so no Table is involved.
                return _V.DROP_TABLE.render(name);
            } catch (Exception e) {
                throw new DialectRenderException(LakeErrorCode.DIALECT_RENDER_FAIL, "Nebula vertex render the drop of statement failed", e);
            }
        }
    }

    /**
     * DDLGenerator that renders a table as an edge type through the _E templates; it mirrors V
     * except for the enum it uses and its error messages.
     */
    public static class E
            implements DDLGenerator {

        public E() {
            // Binds the _E singletons, which share TYPE_MAPPINGS with V.
            bindTo(EnumSet.allOf(_E.class), TYPE_MAPPINGS);
        }

        @Override
        public String genCreateTable(Table table) throws DialectRenderException {

            try {
                return _E.ADD_TABLE.render(table.name(), table.comment(), table.columns());
            } catch (Exception e) {
                throw new DialectRenderException(LakeErrorCode.DIALECT_RENDER_FAIL,"Nebula edge render the creation of statement failed", e);
            }
        }

        @Override
        public String genAlterTable(Table table, Column[] add, Column[] drop) throws DialectRenderException {

            try {
                // Same order as in V: change statements for all table columns, then additions,
                // then drops.
                return _E.ALTER_TABLE.render(table.name(), table.comment(), table.columns()) +
                        _E.ADD_COLUMN.render(table.name(), add) +
                        _E.DROP_COLUMN.render(table.name(), drop);
            } catch (Exception e) {
                throw new DialectRenderException(LakeErrorCode.DIALECT_RENDER_FAIL, "Nebula edge render the alteration of statement failed", e);
            }
        }

        @Override
        public String genDropTable(String name) throws DialectRenderException {
            try {
                // Any render failure, including one caused by a missing group, ends up wrapped
                // below.
                return _E.DROP_TABLE.render(name);
            } catch (Exception e) {
                throw new DialectRenderException(LakeErrorCode.DIALECT_RENDER_FAIL, "Nebula edge render the drop of statement failed", e);
            }
        }
    }

    static {
        // The message is a plain text listing that is built only when debug is enabled; what
        // bindTo receives is the map assigned below.
        if (LOG.isDebugEnabled()) {
            LOG.debug(
                " Initialize Nebula Type Mappings\n" +
                    " Type.DATE, constant(\"INT64\"))\n" +
                    " Type.TIME, constant(\"INT64\"))\n" +
                    " Type.DATETIME, constant(\"INT64\"))\n" +
                    " Type.TIMESTAMP, constant(\"INT64\"))\n" +
                    " Type.BYTEINT, constant(\"INT64\"))\n" +
                    " Type.SMALLINT, constant(\"INT64\"))\n" +
                    " Type.NUMBER, constant(\"INT64\"))\n" +
                    " Type.INT, constant(\"INT64\"))\n" +
                    " Type.BIGINT, constant(\"INT64\"))\n" +
                    " Type.BYTES, constant(\"BOOL\"))\n" +
                    " Type.BOOLEAN, constant(\"BOOL\"))\n" +
                    " Type.DECIMAL, constant(\"DOUBLE\"))\n" +
                    " Type.NUMERIC, constant(\"DOUBLE\"))\n" +
                    " Type.DOUBLE, constant(\"DOUBLE\"))\n" +
                    " Type.FLOAT, constant(\"FLOAT\"))\n" +
                    " Type.CHAR, constant(\"FIXED_STRING(1)\"))\n" +
                    " Type.VARCHAR, constant(\"FIXED_STRING(1)\"))\n" +
                    " Type.STRING, length(\"FIXED_STRING\"))\n" +
                    " Type.MEDIUMTEXT, length(\"FIXED_STRING\"))\n" +
                    " Type.TEXT, constant(\"STRING\"))\n" +
                    " Type.JSON, constant(\"STRING\"))\n" +
                    " Type.GEOGRAPHY, constant(\"GEOGRAPHY\"))\n");
        }
        // Double-brace initialization: an anonymous HashMap subclass whose instance initializer
        // performs the puts. A type with no key here has no entry to look up.
        TYPE_MAPPINGS = new HashMap<ColumnTypeEnum, Function<Column, String>>() {
            {
                put(ColumnTypeEnum.DATE, DDLGenerator.constant("INT64"));
                put(ColumnTypeEnum.TIME, DDLGenerator.constant("INT64"));
                put(ColumnTypeEnum.DATETIME, DDLGenerator.constant("INT64"));
                put(ColumnTypeEnum.TIMESTAMP, DDLGenerator.constant("INT64"));
                put(ColumnTypeEnum.BYTEINT, DDLGenerator.constant("INT64"));
                put(ColumnTypeEnum.SMALLINT, DDLGenerator.constant("INT64"));
                put(ColumnTypeEnum.NUMBER, DDLGenerator.constant("INT64"));
                put(ColumnTypeEnum.INT, DDLGenerator.constant("INT64"));
                put(ColumnTypeEnum.BIGINT, DDLGenerator.constant("INT64"));
                put(ColumnTypeEnum.BYTES, DDLGenerator.constant("BOOL"));
                put(ColumnTypeEnum.BOOLEAN, DDLGenerator.constant("BOOL"));
                put(ColumnTypeEnum.DECIMAL, DDLGenerator.constant("DOUBLE"));
                put(ColumnTypeEnum.NUMERIC, DDLGenerator.constant("DOUBLE"));
                put(ColumnTypeEnum.DOUBLE, DDLGenerator.constant("DOUBLE"));
                put(ColumnTypeEnum.FLOAT, DDLGenerator.constant("FLOAT"));
                // CHAR always gets width 1 whatever the column says, while VARCHAR, STRING and
                // MEDIUMTEXT take the length-based form.
                put(ColumnTypeEnum.CHAR, DDLGenerator.constant("FIXED_STRING(1)"));
                put(ColumnTypeEnum.VARCHAR, DDLGenerator.length("FIXED_STRING"));
                put(ColumnTypeEnum.STRING, DDLGenerator.length("FIXED_STRING"));
                put(ColumnTypeEnum.MEDIUMTEXT, DDLGenerator.length("FIXED_STRING"));
                put(ColumnTypeEnum.TEXT, DDLGenerator.constant("STRING"));
                put(ColumnTypeEnum.JSON, DDLGenerator.constant("STRING"));
                put(ColumnTypeEnum.GEOGRAPHY, DDLGenerator.constant("GEOGRAPHY"));
            }
        };
    }
}
