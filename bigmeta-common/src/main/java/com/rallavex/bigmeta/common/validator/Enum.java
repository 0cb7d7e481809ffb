package com.rallavex.bigmeta.common.validator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The annotated text must be the name of one of value's constants (exact case); null passes.
 */
@Documented
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = EnumValidator.class)
public @interface Enum {

    Class<? extends java.lang.Enum<?>> value();

    String message() default "value is not in enum";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
