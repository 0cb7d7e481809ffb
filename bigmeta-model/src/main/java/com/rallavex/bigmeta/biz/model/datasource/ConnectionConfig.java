/*
 * Holds a data source's type, service name, and two free-form key/value maps, created through a
 * Lombok builder with generated accessors.
 */
package com.rallavex.bigmeta.biz.model.datasource;

import java.util.Map;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ConnectionConfig {
    private String type;
    private String serviceName;
    private Map<String, Object> serviceConnection;
    private Map<String, Object> sourceConfig;
}
