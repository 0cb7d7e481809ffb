package com.rallavex.aleph.core.condition.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * a predicate on a property of an edge (E) or a vertex (inV, outV), rendered into the WHERE clause.
 */
public final class P {

    private final String name;
    private final String operator;
    private final Object value;

    private P(String name, String operator, Object value) {
        this.name = name;
        this.operator = operator;
        this.value = value;
    }

    public static P eq(String name, Object value) {
        return new P(name, "==", value);
    }

    public static P in(String name, Collection<?> values) {
        return new P(name, "IN", values == null ? Collections.emptyList() : new ArrayList<>(values));
    }

    public String name() {
        return name;
    }

    public String operator() {
        return operator;
    }

    public Object value() {
        return value;
    }

    /** The values P.in compares with. */
    @SuppressWarnings("unchecked")
    public List<Object> values() {
        return (List<Object>) value;
    }
}
