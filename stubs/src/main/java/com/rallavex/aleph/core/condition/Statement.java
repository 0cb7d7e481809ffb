package com.rallavex.aleph.core.condition;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * a rendered nGQL statement (fetch, insert, delete) as built by AlephWrappers.
 */
public class Statement {

    private final String ngql;

    public Statement(String ngql) {
        this.ngql = ngql;
    }

    public String render() {
        return ngql;
    }

    @Override
    public String toString() {
        return ngql;
    }

    /** A value as an nGQL literal: quoted string, number, bool, NULL or list. */
    public static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(Statement::literal).collect(Collectors.joining(", ", "[", "]"));
        }
        if (value instanceof Enum) {
            return quote(((Enum<?>) value).name());
        }
        return quote(value.toString());
    }

    public static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** A vertex id: a pipe reference ($-.column) stays as it is, any other id is quoted. */
    public static String vid(String id) {
        return id.startsWith("$-.") ? id : quote(id);
    }
}
