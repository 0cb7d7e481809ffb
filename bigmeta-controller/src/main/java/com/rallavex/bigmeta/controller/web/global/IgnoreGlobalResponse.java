/*
 * A runtime-retained marker for handler methods whose return value BaseResponseAdvice must leave
 * unwrapped.
 */
package com.rallavex.bigmeta.controller.web.global;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreGlobalResponse {
}
