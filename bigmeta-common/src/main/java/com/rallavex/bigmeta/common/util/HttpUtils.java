package com.rallavex.bigmeta.common.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plain HTTP helper built step by step: {@code HttpUtils.builder().url(u).addHeader(k, v)
 * .addParams(k, v).get().sync()}. GET sends the params as query string; {@code post(true)} sends
 * them as a JSON object, {@code post(false)} as a form; {@code post(body)} sends the body as JSON.
 * {@link #sync()} returns the response text, or a text starting with "request failed" when the
 * call fails or answers with a status other than 2xx.
 */
public class HttpUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpUtils.class);

    public static final String FAILED_RESPONSE = "request failed";

    private static final String CONTENT_TYPE = "Content-Type";

    private static final HttpClient CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(10))
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build();

    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(60);

    private String url;

    private final Map<String, String> headers = new LinkedHashMap<>();

    private final Map<String, String> params = new LinkedHashMap<>();

    private String method = "GET";

    private String body;

    private HttpUtils() {
    }

    public static HttpUtils builder() {
        return new HttpUtils();
    }

    public HttpUtils url(String url) {
        this.url = url;
        return this;
    }

    public HttpUtils addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public HttpUtils addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public HttpUtils get() {
        this.method = "GET";
        this.body = null;
        return this;
    }

    /**
     * Posts the params, as a JSON object when isJson holds, else as a url-encoded form.
     */
    public HttpUtils post(boolean isJson) {
        this.method = "POST";
        if (isJson) {
            this.body = JSON.toJSONString(params);
            headers.putIfAbsent(CONTENT_TYPE, "application/json;charset=utf-8");
        } else {
            this.body = encode(params);
            headers.put(CONTENT_TYPE, "application/x-www-form-urlencoded;charset=utf-8");
        }
        return this;
    }

    /**
     * Posts the object as JSON; a String is sent as it is.
     */
    public HttpUtils post(Object object) {
        this.method = "POST";
        this.body = object instanceof String ? (String) object : JSON.toJSONString(object);
        headers.putIfAbsent(CONTENT_TYPE, "application/json;charset=utf-8");
        return this;
    }

    /**
     * Sends the request and waits for the answer.
     */
    public String sync() {
        String target = url;
        if ("GET".equals(method) && !params.isEmpty()) {
            target = url + (url.contains("?") ? "&" : "?") + encode(params);
        }
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(target)).timeout(REQUEST_TIMEOUT);
            headers.forEach(request::header);
            if ("POST".equals(method)) {
                request.POST(HttpRequest.BodyPublishers.ofString(body == null ? "" : body, StandardCharsets.UTF_8));
            } else {
                request.GET();
            }
            HttpResponse<String> response = CLIENT.send(request.build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            int status = response.statusCode();
            if (status < 200 || status >= 300) {
                LogUtils.error(LOGGER, "http {} {} answered {}: {}", method, target, status, response.body());
                return FAILED_RESPONSE + ", status " + status + ": " + response.body();
            }
            return response.body();
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.error(LOGGER, e, "http {} {} failed", method, target);
            return FAILED_RESPONSE + ": " + e;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return FAILED_RESPONSE + ": interrupted";
        }
    }

    private static String encode(Map<String, String> values) {
        return values.entrySet().stream()
            .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
                + URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8))
            .collect(Collectors.joining("&"));
    }
}
