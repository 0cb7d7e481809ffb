/*
 * Sends HTTP requests to an Airflow server through the HttpUtils builder, using connection
 * settings injected from the airflow.* properties. authenticate logs in with the username and
 * password and returns a Bearer token, while getBasicAuthenticationHeader encodes the same
 * credentials for Basic auth. Every post overload builds its URL with buildUrl and sends a JSON
 * Content-Type. The first adds the configured token header only when authentication is requested;
 * the other two always add it. Each request runs synchronously and returns the raw response text.
 */
package com.rallavex.bigmeta.ingestion.apis;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.common.util.HttpUtils;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;

import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AirflowHttpClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(AirflowHttpClient.class);

    /**
     * Paths are appended to this prefix with nothing in between, so it needs its own trailing "/";
     * an endpoint ending in "/" gives ".../api/v1/security/login".
     */
    @Value("${airflow.end-point}")
    private String endPoint;

    @Value("${airflow.username}")
    private String userName;

    @Value("${airflow.password}")
    private String password;

    /**
     * The name and value of the header sent on authenticated posts; buildUrl also puts the value
     * into the request path.
     */
    @Value("${airflow.http-token.token_key}")
    private String httpTokenKey;

    @Value("${airflow.http-token.token_secret}")
    private String httpTokenSecret;

    private static final String AUTH_HEADER = "Authorization";

    private static final String FAILED_RESPONSE = "request failed";

    /**
     * 通过用户名密码登录Airflow，获取Bearer token
     *
     * @return token
     */
    public String authenticate() {
        String response = HttpUtils.builder().url(endPoint + "api/v1/security/login")
                .addParams("username", userName)
                .addParams("password", password)
                .addParams("provider", "db")
                .addParams("refresh", "true")
                .post(true).sync();
        // A blank body, or one that begins with FAILED_RESPONSE, counts as a failed login before
        // any JSON parsing is tried.
        boolean responseFailed = StringUtils.isBlank(response) ||
                (StringUtils.isNotBlank(response) && response.startsWith(FAILED_RESPONSE));
        if (responseFailed) {
            throw new BigMetaException(IngestionErrorCode.AIRFLOW_AUTHENTICATE_FAILED,
                    "Airflow authentication failed, please check!");
        }
        JSONObject jsonObject = JsonObjectUtil.toObject(response, JSONObject.class);
        String accessToken = (String)jsonObject.get("access_token");
        // A parsed response without a non-blank access_token also fails, so only a usable token is
        // wrapped as "Bearer <token>".
        if (StringUtils.isBlank(accessToken)) {
            throw new BigMetaException(IngestionErrorCode.AIRFLOW_AUTHENTICATE_FAILED,
                    "Airflow authentication failed, please check!");
        }

        return String.format("Bearer %s", jsonObject.getString("access_token"));
    }

    /**
     * 由用户名密码构造Basic认证头
     */
    public final String getBasicAuthenticationHeader() {
        String valueToEncode = userName + ":" + password;
        // Encodes "user:password" with the platform default charset; user "a" and password "b"
        // give "Basic YTpi".
        return "Basic " + Base64.getEncoder().encodeToString(valueToEncode.getBytes());
    }

    /**
     * 调用post请求
     *
     * @param url        reuqest url
     * @param params     params
     * @param headers    headers
     * @param authenticate 是否需要认证
     * @param isJsonPost json body or form body
     * @return response
     */
    public String post(String url, Map<String, Object> params, Map<String, String> headers,
                       boolean authenticate, boolean isJsonPost) {

        // The JSON Content-Type is set even when isJsonPost selects a form body, and the headers
        // added below come after it.
        HttpUtils httpUtils = HttpUtils.builder().url(buildUrl(url)).addHeader("Content-Type", "application/json;charset=utf-8");

        if (params != null && !params.isEmpty()) {

            for (Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
                 iterator.hasNext(); ) {
                Map.Entry<String, Object> entry = iterator.next();
                Object entryValue = entry.getValue();
                // Null values are dropped rather than sent, and any non-string value is sent as
                // its toString text, so Integer 5 becomes "5".
                if (entryValue == null) {
                    continue;
                }
                String value;
                if (entryValue instanceof String) {
                    value = (String)entryValue;
                } else {
                    value = entryValue.toString();
                }

                httpUtils.addParams(entry.getKey(), value);
            }
        }

        // A null map is replaced by an empty one, so the header loop below simply adds nothing.
        if (headers == null) {
            headers = new HashMap<>(16);
        }

        // 需要认证，则把token放进去
        if (authenticate) {
            // The token header goes in before the caller's headers.
            httpUtils.addHeader(httpTokenKey, httpTokenSecret);
        }

        for (Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
             iterator.hasNext();) {
            Map.Entry<String, String> entry = iterator.next();
            httpUtils.addHeader(entry.getKey(), entry.getValue());
        }

        // isJsonPost chooses between a JSON body and a form body; the call blocks and returns the
        // response text.
        return httpUtils.post(isJsonPost).sync();
    }

    /**
     * Joins endPoint and httpTokenSecret with no separator, then adds a slash and url.
     */
    private String buildUrl(String url) {
        return String.format("%s%s/%s", endPoint, httpTokenSecret, url);
    }

    /**
     * Always sends the token header and hands the object to HttpUtils as the request body.
     */
    public String post(String url, Object object) {
        HttpUtils httpUtils = HttpUtils.builder().url(buildUrl(url)).addHeader("Content-Type", "application/json;charset=utf-8");
        httpUtils.addHeader(httpTokenKey, httpTokenSecret);
        return httpUtils.post(object).sync();
    }

    /**
     * An authenticated post with no headers beyond Content-Type and the token.
     */
    public String post(String url, Map<String, Object> params, boolean isJsonPost) {
        return post(url, params, null, true, isJsonPost);
    }

    public AirflowHttpClient(String endPoint, String userName, String password, String httpTokenKey, String httpTokenSecret) {
        this.endPoint = endPoint;
        this.userName = userName;
        this.password = password;
        this.httpTokenKey = httpTokenKey;
        this.httpTokenSecret = httpTokenSecret;
    }

    public AirflowHttpClient() {
    }
}
