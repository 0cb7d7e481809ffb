/*
 * Wraps the Forest HTTP library behind one process-wide instance that is built from the first
 * HttpConfig passed to getInstanceWithConfig. The constructor copies each non-null config field
 * into a ForestConfiguration and also sets a back-off retryer and a fastjson converter. The get
 * and post overloads delegate to the four-argument forms, which build a JSON request, attach
 * optional query data, body and headers, and execute it into the given response class.
 */
package com.rallavex.bigmeta.common.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dtflys.forest.Forest;
import com.dtflys.forest.config.ForestConfiguration;
import com.dtflys.forest.converter.json.ForestFastjsonConverter;
import com.dtflys.forest.http.ForestRequest;
import com.dtflys.forest.retryer.BackOffRetryer;
import com.dtflys.forest.utils.ForestDataType;

import java.util.Map;

public class HttpClient {
    private final ForestConfiguration forestConfiguration;
    /**
     * Lazily created singleton, guarded by the synchronized factory method.
     */
    private static HttpClient HTTP_CLIENT;

    /**
     * Only the first call's config is used; later calls get the existing instance and ignore their
     * argument.
     */
    public static synchronized HttpClient getInstanceWithConfig(HttpConfig httpConfig) {
        if (HTTP_CLIENT == null) {
            HTTP_CLIENT = new HttpClient(httpConfig);
        }
        return HTTP_CLIENT;
    }

    private HttpClient(HttpConfig httpConfig) {
        this.forestConfiguration = getForestConfig(httpConfig);
    }

    public <T> T get(String path, Map<String, Object> headers, Object request, Class<T> respCls) {
        // The request is built through Forest's static entry point, not from the
        // forestConfiguration field.
        ForestRequest<?> forestRequest = Forest.get(path);
        forestRequest.setDataType(ForestDataType.JSON);
        if (request != null) {
            // Serializes the request object to JSON and reparses it, so its properties become
            // query parameters; for example, an object with id=1 and name="a" yields ?id=1&name=a.
            JSONObject params = JSON.parseObject(JSON.toJSONString(request));
            forestRequest.addQuery(params);
        }
        // Null or empty header maps are skipped rather than added.
        if (headers != null && !headers.isEmpty()) {
            forestRequest.addHeader(headers);
        }
        return forestRequest.execute(respCls);
    }

    public <T> T get(String path, Object request, Class<T> respCls) {
        return get(path, null, request, respCls);
    }

    public <T> T get(String path, Class<T> respCls) {
        return get(path, null, null, respCls);
    }

    public <T> T post(String path, Map<String, Object> headers, Object body, Class<T> respCls) {
        ForestRequest<?> forestRequest = Forest.post(path);
        forestRequest.setDataType(ForestDataType.JSON);
        if (body != null) {
            // The body is added as given, and the request's JSON data type governs how it is sent.
            forestRequest.addBody(body);
        }
        if (headers != null && !headers.isEmpty()) {
            forestRequest.addHeader(headers);
        }
        return forestRequest.execute(respCls);
    }

    public <T> T post(String path, Object body, Class<T> respCls) {
        return post(path, null, body, respCls);
    }

    public <T> T post(String path, Class<T> respCls) {
        return post(path, null, null, respCls);
    }

    private ForestConfiguration getForestConfig(HttpConfig config) {

        // Each setting below overrides Forest's value only when the matching HttpConfig field is
        // non-null.
        ForestConfiguration forestConfiguration = Forest.config();
        if (config.getMaxConnections() != null) {
            forestConfiguration.setMaxConnections(config.getMaxConnections());
        }

        if (config.getMaxRequestQueueSize() != null) {
            forestConfiguration.setMaxRequestQueueSize(config.getMaxRequestQueueSize());
        }

        if (config.getReadTimeout() != null) {
            forestConfiguration.setReadTimeout(config.getReadTimeout());
        }
        if (config.getConnectTimeout() != null) {
            forestConfiguration.setConnectTimeout(config.getConnectTimeout());
        }
        // Set on every call, whatever the config holds.
        forestConfiguration.setRetryer(BackOffRetryer.class);
        if (config.getLogEnabled() != null) {
            forestConfiguration.setLogEnabled(config.getLogEnabled());
        }
        if (config.getLogRequest() != null) {
            forestConfiguration.setLogRequest(config.getLogRequest());
        }
        if (config.getBackendName() != null) {
            forestConfiguration.setBackendName(config.getBackendName());
        }
        // Always installs fastjson for JSON conversion, in line with the fastjson parsing used for
        // query parameters.
        forestConfiguration.setJsonConverter(new ForestFastjsonConverter());
        return forestConfiguration;
    }

    public ForestConfiguration getForestConfiguration() {
        return forestConfiguration;
    }
}
