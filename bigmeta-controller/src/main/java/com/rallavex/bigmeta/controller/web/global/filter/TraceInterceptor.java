/*
 * Puts a per-request trace id into the SLF4J MDC so that log lines from the request can be
 * correlated. preHandle takes the id from the "traceId" header or generates one, and
 * afterCompletion removes it. Without that removal, a pooled thread would carry the id into the
 * next request.
 */
package com.rallavex.bigmeta.controller.web.global.filter;

import com.rallavex.bigmeta.common.trace.TraceIdGenerator;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class TraceInterceptor implements HandlerInterceptor {
    private static final Logger log = LoggerFactory.getLogger(TraceInterceptor.class);

    @Override
    public boolean preHandle(HttpServletRequest request, @Nonnull HttpServletResponse response,
                             @Nonnull Object handler) {
        String traceId = request.getHeader("traceId");

        // isBlank treats a missing, empty or whitespace-only header alike, and a new id is
        // generated in each case.
        if (StringUtils.isBlank(traceId)) {
            traceId = TraceIdGenerator.generate();
        }

        MDC.put("traceId", traceId);
        // Returning true lets the request go on to the handler.
        return true;
    }

    @Override
    public void afterCompletion(@Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response,
                                @Nonnull Object handler, Exception ex) {
        // Spring calls afterCompletion even when the handler throws, as long as preHandle returned
        // true, so the id is cleared on both success and failure.
        MDC.remove("traceId");
    }
}
