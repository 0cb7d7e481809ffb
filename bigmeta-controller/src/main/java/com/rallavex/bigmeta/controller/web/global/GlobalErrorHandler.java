/*
 * Handles exceptions that reach Spring's HandlerExceptionResolver chain by writing a failed
 * BaseResponse as JSON straight to the servlet response. It unwraps InvocationTargetException to
 * log and report the real cause. It then returns an empty ModelAndView, which tells Spring the
 * exception is handled and no view needs rendering.
 */
package com.rallavex.bigmeta.controller.web.global;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * 全局异常捕获
 * 这是spring提供的拓展口，当有异常发生时触发
 */
@Component
@SuppressFBWarnings
public class GlobalErrorHandler implements HandlerExceptionResolver {
    private static final Logger log = LoggerFactory.getLogger(GlobalErrorHandler.class);
    private static final ModelAndView EMPTY_MODEL_AND_VIEW = new ModelAndView();

    @Override
    @SneakyThrows
    public ModelAndView resolveException(@NonNull HttpServletRequest request,
                                         @NonNull HttpServletResponse response,
                                         Object handler,
                                         @NonNull Exception ex) {
        // Encoding and content type must be set before getWriter is called, or the writer will not
        // use UTF-8.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json; charset = utf-8");

        // 是否是需要返回提示的检查类型的异常
        boolean isBigmetaException = ex instanceof BigMetaException;

        if (ex instanceof InvocationTargetException) {
            // 反射调用时，实际的异常在TargetException中
            ex = (Exception) ((InvocationTargetException) ex).getTargetException();
        }

        BaseResponse<?> baseResponse;
        if (isBigmetaException) {
            BigMetaException e = (BigMetaException) ex;
            baseResponse = BaseResponse.failed(e.getErrorCode().getCode(), e.getMessage());
        } else {
            baseResponse = BaseResponse.failed(SystemErrorCode.UNKNOWN_ERROR.getCode(), ex.getMessage());
        }
        log.error("request error", ex);

        // Serialized with fastjson rather than Spring's converters, because the body is written to
        // the raw response.
        String content = JSONObject.toJSONString(baseResponse);

        // SneakyThrows lets an IOException from getWriter propagate without a throws clause.
        response.getWriter().write(content);

        // A non-null ModelAndView stops the resolver chain; returning null would let the next
        // resolver handle the exception again.
        return EMPTY_MODEL_AND_VIEW;
    }
}
