/*
 * Registers the static ObjectMapper held by JsonObjectUtil as a Spring bean, so injected mappers
 * and that utility share one instance and one configuration.
 */
package com.rallavex.bigmeta.service.config;

import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GraphConfig {

    /**
     * ObjectMapper
     */
    @Bean
    public ObjectMapper objectMapper() {
        return JsonObjectUtil.OBJECT_MAPPER;
    }

}
