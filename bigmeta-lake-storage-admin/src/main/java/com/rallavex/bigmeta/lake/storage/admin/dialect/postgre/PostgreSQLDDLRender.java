/*
 * StringTemplate statement templates for PostgreSQL DDL, one constant per statement kind, each
 * binding positional render arguments to the name, comment and columns attributes. with() installs
 * a String renderer on the group that doubles single quotes under format="sql", so comments stay
 * inside their quoted literals.
 */
package com.rallavex.bigmeta.lake.storage.admin.dialect.postgre;

import com.rallavex.bigmeta.lake.storage.admin.dialect.DDLGeneratorRender;

import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.StringRenderer;

public enum PostgreSQLDDLRender
        implements DDLGeneratorRender {
    /**
     * Example: name t, comment c and columns a and b, with only b commented, render create table t
     * (a <type>,b <type>); comment on table t is 'c'; comment on column t.b is '...';
     */
    ADD_TABLE(
            " create table <name> (<columns:{it|<it.name> <it.type>}; separator=\",\">); " +
                    "<comment:{it|comment on table <name> is '<it; format=\"sql\">';}> " +
                    "<columns:{it|<if(it.comment)>comment on column <name>.<it.name> is '<it.comment; format=\"sql\">'; <endif>}>"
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
     * Emits only comment statements, for the table and for each column whose comment is set;
     * column types are never changed here.
     */
    ALTER_TABLE(
            " <comment:{it|comment on table <name> is '<it; format=\"sql\">';}> " +
                    "<columns:{it|<if(it.comment)>comment on column <name>.<it.name> is '<it.comment; format=\"sql\">'; <endif>}>"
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
     * if exists lets the drop of an absent table succeed, and cascade also drops the objects that
     * depend on the table.
     */
    DROP_TABLE("" +
            " drop table if exists <name> cascade; "
    ) {
        @Override
        public String render(Object... args) {
            return st().add("name", args[0])
                    .render();
        }
    },
    /**
     * The inner template zips name and comment of the same column into n and c, so each comment
     * statement names its own column and appears only when c is set.
     */
    ADD_COLUMN(
            " <columns:{it|alter table <name> add <it.name> <it.type>; " +
                    "<it.name,it.comment:{n,c|<if(c)>comment on column <name>.<n> is '<c; format=\"sql\">'; <endif>}>}>"
    ) {
        @Override
        public String render(Object... args) {
            return st().add("name", args[0]).add("columns", args[1])
                    .render();
        }
    },
    DROP_COLUMN(
            " <columns:{it|alter table <name> drop column <it.name>; }>"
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
     * Shared by every generator that uses this constant, since enum constants are singletons; null
     * until with() is called.
     */
    STGroup group;

    PostgreSQLDDLRender(String template) {
        this.template = template;
    }

    @Override
    public void with(STGroup group) {
        this.group = group;
        // Example: O'Brien becomes O''Brien under format="sql"; any other format is handed to ST's
        // StringRenderer.
        group.registerRenderer(String.class, (o, f, l) -> "sql".equals(f)
                ? o.toString().replace("'", "''") : new StringRenderer().toString(o, f, l));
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
