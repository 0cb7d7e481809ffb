/*
 * Sends JSON POST requests through one shared JDK HttpClient and returns the response text. Every
 * failure becomes an unchecked HttpRequestFailedException that names the URL.
 */
package com.rallavex.bigmeta.parse.util;

import com.rallavex.bigmeta.parse.exception.HttpRequestFailedException;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * HTTP calls the parser makes to the metadata service. A failed call (no answer, or a status
 * other than 2xx) throws HttpRequestFailedException.
 */
public class HttpUtils {

    /**
     * The 10-second limit covers only opening a connection; the one client serves all calls.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /**
     * Whole-request limit: when no response arrives within 60 seconds, send throws
     * HttpTimeoutException, an IOException, which the catch below reports as a failure.
     */
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(60);

    private HttpUtils() {
    }

    /**
     * Posts a JSON body and returns the response body.
     */
    public static String doPost(String url, String jsonBody) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(REQUEST_TIMEOUT)
                .header("Content-Type", "application/json;charset=utf-8")
                .POST(HttpRequest.BodyPublishers.ofString(jsonBody, StandardCharsets.UTF_8))
                .build();
        try {
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Any status outside 200-299, e.g. 404 or 500, fails with the response body in the
            // message.
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                throw new HttpRequestFailedException("POST " + url + " answered " + response.statusCode() + ": " + response.body());
            }
            return response.body();
        } catch (IOException e) {
            throw new HttpRequestFailedException("POST " + url + " failed: " + e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the thrown InterruptedException cleared, so callers
            // can still see it.
            Thread.currentThread().interrupt();
            throw new HttpRequestFailedException("POST " + url + " interrupted");
        }
    }
}
