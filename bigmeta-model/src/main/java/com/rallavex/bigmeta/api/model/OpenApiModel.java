/*
 * Wraps a Spring bean name and a reflected Method so that an open API call can be run later. The
 * constructor rejects a null method or a blank bean name with PARAMS_CHECK_ERROR_1. invoke looks
 * the bean up in the given ApplicationContext on every call, then calls the method with exactly
 * two arguments, the request id and the parameter value.
 */
package com.rallavex.bigmeta.api.model;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.OpenApiErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * open api 统一处理抽象
 *
 */
public class OpenApiModel {

    private static final Logger log = LoggerFactory.getLogger(OpenApiModel.class);

    private final String beanName;
    private final Method method;

    public OpenApiModel(String beanName, Method method) {
        if (null == method || StringUtils.isBlank(beanName)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        this.beanName = beanName;
        this.method = method;
    }

    public Object invoke(ApplicationContext context, String requestId, Object paramValue) {
        Object bean;
        try {
            // The bean is looked up per call rather than held, so each invoke resolves it again
            // from the context passed in; any lookup failure becomes GET_EXECUTION_INSTANCE_ERROR.
            bean = context.getBean(beanName);
        } catch (Exception e) {
            log.error("get bean from springContext error.requestId:[{}], msg:", requestId, e);
            throw new BigMetaException(OpenApiErrorCode.GET_EXECUTION_INSTANCE_ERROR);
        }
        try {
            // The target method must take (String, Object) in that order. Reflection failures and
            // exceptions thrown inside the method (wrapped by Method.invoke) are logged with the
            // request id and rethrown as EXECUTION_METHOD_ERROR.
            return method.invoke(bean, requestId, paramValue);
        } catch (Exception e) {
            log.error("invoke method error.requestId:[{}], msg:", requestId, e);
            throw new BigMetaException(OpenApiErrorCode.EXECUTION_METHOD_ERROR);
        }
    }

}
