package com.rallavex.bigmeta.common.validator;

import java.util.Arrays;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Checks {@link Enum}: the text equals the name of a constant of the given enum.
 */
public class EnumValidator implements ConstraintValidator<Enum, String> {

    private java.lang.Enum<?>[] constants;

    @Override
    public void initialize(Enum annotation) {
        constants = annotation.value().getEnumConstants();
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        if (value == null) {
            return true;
        }
        return Arrays.stream(constants).anyMatch(constant -> constant.name().equals(value));
    }
}
