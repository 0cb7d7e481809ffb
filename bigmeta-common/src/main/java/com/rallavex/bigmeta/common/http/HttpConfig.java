/*
 * Spring component holding optional HTTP settings; a null field leaves that Forest setting
 * unchanged when HttpClient builds its configuration.
 */
package com.rallavex.bigmeta.common.http;

import lombok.Data;
import org.springframework.stereotype.Component;

@Data
@Component
public class HttpConfig {
    private Integer maxConnections;
    private Integer maxRequestQueueSize;
    private Integer connectTimeout;
    private Integer readTimeout;
    private Boolean logEnabled;
    private Boolean logRequest;
    private String backendName;
}
