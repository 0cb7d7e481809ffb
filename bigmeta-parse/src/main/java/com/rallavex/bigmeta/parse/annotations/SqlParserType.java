/*
 * Marks a class with a parser type name, is kept at runtime and applies only to types.
 */
package com.rallavex.bigmeta.parse.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * parser type annotation
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SqlParserType {

    // Defaults to an empty string when omitted.
    String value() default "";
}
