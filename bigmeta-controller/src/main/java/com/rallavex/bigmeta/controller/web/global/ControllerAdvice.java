/*
 * Turns any exception thrown by a handler into a failed BaseResponse carrying an error code and a
 * message, logging it first. A BigMetaException keeps its own code, a validation failure gets the
 * parameter-check code, and anything else gets the unknown-error code.
 */
package com.rallavex.bigmeta.controller.web.global;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Applies only to controllers under com.rallavex.bigmeta.controller and catches every Throwable,
 * turning it into a failed BaseResponse.
 */
@RestControllerAdvice(basePackages = "com.rallavex.bigmeta.controller")
public class ControllerAdvice {
    private static final Logger log = LoggerFactory.getLogger(ControllerAdvice.class);

    @ResponseBody
    @ExceptionHandler
    BaseResponse<?> exceptionHandler(Throwable throwable) {
        log.error("exception handler error:", throwable);
        BaseResponse<?> baseResponse;
        if (throwable instanceof BigMetaException) {
            BigMetaException e = (BigMetaException) throwable;
            // Both the code and the message come from the exception, so callers see the specific
            // business error.
            baseResponse = BaseResponse.failed(e.getErrorCode().getCode(), e.getMessage());
        } else if (throwable instanceof MethodArgumentNotValidException) {
            // getFieldError gives only the first field error, so only one validation message is
            // reported.
            FieldError fieldError = ((MethodArgumentNotValidException) throwable).getBindingResult().getFieldError();
            // When the errors are object-level and no field error exists, the message falls back
            // to an empty string.
            String msg = fieldError == null ? "" : fieldError.getDefaultMessage();
            baseResponse = BaseResponse.failed(SystemErrorCode.PARAMS_CHECK_ERROR_1.getCode(), msg);
        } else {
            // The raw exception message is passed through and may be null.
            baseResponse = BaseResponse.failed(SystemErrorCode.UNKNOWN_ERROR.getCode(), throwable.getMessage());
        }
        return baseResponse;
    }
}
