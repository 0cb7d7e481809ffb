package com.rallavex.bigmeta.controller.web.global;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Request helpers for the web layer.
 */
public class WebUtils {

    private static final String UNKNOWN = "unknown";

    private static final String[] PROXY_HEADERS = {"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "X-Real-IP"};

    /**
     * The client address: the first address a proxy header names, else the peer address.
     */
    public static String getIpAddr(HttpServletRequest request) {
        for (String header : PROXY_HEADERS) {
            String ip = request.getHeader(header);
            if (StringUtils.isNotBlank(ip) && !UNKNOWN.equalsIgnoreCase(ip)) {
                return StringUtils.trim(StringUtils.substringBefore(ip, ","));
            }
        }
        return request.getRemoteAddr();
    }
}
