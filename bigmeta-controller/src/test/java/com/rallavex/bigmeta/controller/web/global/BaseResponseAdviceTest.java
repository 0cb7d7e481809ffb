/*
 * Runs BaseResponseAdvice.beforeBodyWrite directly, without a Spring context. Two local no-arg
 * methods stand in as handlers, and a mock servlet request supplies the path. A plain handler's
 * body must come back inside a successful envelope holding that same object; an annotated handler
 * or an API-docs path must get the body back untouched.
 */
package com.rallavex.bigmeta.controller.web.global;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * A JSON body is wrapped in BaseResponse unless its handler carries IgnoreGlobalResponse or the
 * path is an API-docs path.
 */
class BaseResponseAdviceTest {

    /**
     * One advice instance serves every call, since each call passes its own return type and
     * request.
     */
    private final BaseResponseAdvice advice = new BaseResponseAdvice();

    /**
     * The assertSame checks compare identity, so the advice has to pass this exact map through
     * rather than a copy.
     */
    private final Map<String, String> body = Collections.singletonMap("guid", "t1");

    /**
     * Never invoked; it only supplies a return-type MethodParameter without the opt-out
     * annotation, so returning null does no harm.
     */
    String wrappedHandler() {
        return null;
    }

    /**
     * Same role as wrappedHandler, but its return type carries the annotation that turns wrapping
     * off.
     */
    @IgnoreGlobalResponse
    String rawHandler() {
        return null;
    }

    @Test
    void wrapsUnlessTheHandlerOrPathOptsOut() throws Exception {
        // The cast only succeeds if the advice returned a BaseResponse, which is the expected
        // result for an unannotated handler on an ordinary path.
        BaseResponse<?> wrapped = (BaseResponse<?>) write("wrappedHandler", "/table/list");
        assertEquals(Boolean.TRUE, wrapped.getSuccess());
        assertSame(body, wrapped.getData());
        // Annotated handler on the same ordinary path: the original body comes back, not an
        // envelope.
        assertSame(body, write("rawHandler", "/table/list"));
        // Unannotated handler, but the path is under the API-docs prefix, so the body is again
        // left unwrapped.
        assertSame(body, write("wrappedHandler", "/v3/api-docs/public"));
    }

    private Object write(String handler, String path) throws Exception {
        // Index -1 makes the MethodParameter stand for the method's return type, as Spring passes
        // it to a response body advice.
        MethodParameter returnType = new MethodParameter(getClass().getDeclaredMethod(handler), -1);
        // The JSON media type and the Jackson converter imitate an ordinary JSON reply, so only
        // the handler and the path differ between calls.
        return advice.beforeBodyWrite(body, returnType, MediaType.APPLICATION_JSON, MappingJackson2HttpMessageConverter.class,
                new ServletServerHttpRequest(new MockHttpServletRequest("GET", path)),
                new ServletServerHttpResponse(new MockHttpServletResponse()));
    }
}
