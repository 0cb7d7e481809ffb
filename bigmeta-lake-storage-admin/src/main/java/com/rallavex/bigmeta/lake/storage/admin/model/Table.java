/*
 * Serializable table description that holds a name, a comment and a column list, with fluent
 * setters that return this for chaining.
 */
package com.rallavex.bigmeta.lake.storage.admin.model;

import java.io.Serializable;
import java.util.List;

public class Table implements Serializable {
    private String name;
    private String comment;
    /**
     * Null until columns(...) is called. The same list reference is stored and returned, so later
     * changes by the caller show through.
     */
    private List<Column> columns;

    public Table() {}

    public Table(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public Table name(String name) {
        this.name = name;
        return this;
    }

    public String comment() {
        return comment;
    }

    public Table comment(String comment) {
        this.comment = comment;
        return this;
    }

    public List<Column> columns() {
        return columns;
    }

    public Table columns(List<Column> columns) {
        this.columns = columns;
        return this;
    }

    /**
     * Prints the name and each column through Column.toString, but leaves out the comment.
     */
    @Override
    public String toString() {
        return "Table{" +
                "name='" + name + '\'' +
                ", columns=" + columns +
                '}';
    }
}
