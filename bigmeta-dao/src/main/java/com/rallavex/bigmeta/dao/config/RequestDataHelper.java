/*
 * Keeps one request-data map per thread; a value stays on its thread until replaced, since nothing
 * here clears it.
 */
package com.rallavex.bigmeta.dao.config;

import java.util.Map;

public class RequestDataHelper {
    private static final ThreadLocal<Map<String, Object>> REQUEST_DATA = new ThreadLocal<>();

    public static void setRequestData(Map<String, Object> data) {
        REQUEST_DATA.set(data);
    }

    public static Map<String, Object> getRequestData() {
        return REQUEST_DATA.get();
    }

}
