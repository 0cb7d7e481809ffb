/*
 * Marks a parser class with the SQL dialect names it serves, and it can be read by runtime
 * reflection.
 */
package com.rallavex.bigmeta.parse.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * parser sql dialect type annotation
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SqlDialectType {
    // One or more dialect names, with no default, so the value must be given.
    String[] value();
}
