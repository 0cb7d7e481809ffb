/*
 * Binds properties under bigmeta.propagation into lineage settings for tables, for columns, and
 * for other entity types keyed by type code, using Lombok accessors for the binding.
 */
package com.rallavex.bigmeta.mining.propagation.config;

import java.util.Map;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConfigurationProperties(prefix = "bigmeta.propagation")
public class PropagationProperties {
    private LineageConfig tableConfig;
    private LineageConfig columnConfig;
    /**
     * 其他实体类型配置
     * key 为实体类型code
     */
    private Map<String, LineageConfig> entityConfig;
}
