package com.rallavex.aleph.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * names the graph property (or yielded column) a model field is read from and written to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {
    String value();
}
