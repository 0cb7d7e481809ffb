package com.rallavex.bigmeta.api.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*** 标记开放接口方法 ***/
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface OpenApiMethod {

    /** 方法名称 **/
    String method();

    /** 版本 **/
    String version() default "1.0";

    /** 描述 **/
    String desc() default "";
}
