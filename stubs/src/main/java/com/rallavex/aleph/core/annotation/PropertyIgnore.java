package com.rallavex.aleph.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * a model field so marked is neither saved as a graph property nor filled from query results.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PropertyIgnore {
}
