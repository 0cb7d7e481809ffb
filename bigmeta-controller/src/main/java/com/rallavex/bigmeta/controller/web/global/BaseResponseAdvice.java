/*
 * Wraps JSON response bodies in a successful BaseResponse before Spring writes them. supports
 * accepts every converter, so beforeBodyWrite runs for every body and makes the decision itself.
 * It returns the body unchanged when the media type is not JSON, when the body is already a
 * BaseResponse, when the handler method carries IgnoreGlobalResponse, or when the request path
 * starts with an excluded prefix.
 */
package com.rallavex.bigmeta.controller.web.global;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

@org.springframework.web.bind.annotation.ControllerAdvice
public class BaseResponseAdvice implements ResponseBodyAdvice<Object> {
    /**
     * Matched with MediaType equals, which compares parameters too, so a JSON type carrying a
     * charset parameter is not in this list.
     */
    private static final List<MediaType> SUPPORTED_MEDIA_TYPE_LIST = Lists.newArrayList(MediaType.APPLICATION_JSON);
    /**
     * Matched as path prefixes, so "/swagger-ui/index.html" is excluded by "/swagger".
     */
    private static final List<String> EXCLUDE_PATH_LIST = Lists.newArrayList("/swagger", "/v2/api-docs", "/v3/api-docs", "/v3/api-docs/public");

    @Override
    public boolean supports(@NonNull MethodParameter methodParameter, @NonNull Class<? extends HttpMessageConverter<?>> converterType) {
        return true;
    }

    @Override
    public Object beforeBodyWrite(Object body, @NonNull MethodParameter methodParameter,
                                  @NonNull MediaType mediaType,
                                  @NonNull Class<? extends HttpMessageConverter<?>> converterType,
                                  @NonNull ServerHttpRequest request, @NonNull ServerHttpResponse response) {
        // A body that is already a BaseResponse, such as a failure built by the exception
        // handlers, is never wrapped a second time.
        if (!SUPPORTED_MEDIA_TYPE_LIST.contains(mediaType) || body instanceof BaseResponse) {
            return body;
        }
        if (isIgnoreGlobalResponse(methodParameter)) {
            return body;
        }
        if (request.getURI().getPath() == null || isExcludePath(request.getURI().getPath())) {
            return body;
        }
        return BaseResponse.success(body);
    }

    private boolean isIgnoreGlobalResponse(MethodParameter methodParameter) {
        // Only the annotation declared on the handler method itself counts.
        IgnoreGlobalResponse[] annotations = methodParameter.getExecutable().getDeclaredAnnotationsByType(IgnoreGlobalResponse.class);
        return annotations.length > 0;
    }

    private boolean isExcludePath(String path) {
        for (String pathPrefix : EXCLUDE_PATH_LIST) {
            if (path.startsWith(pathPrefix)) {
                return true;
            }
        }
        return false;
    }
}
