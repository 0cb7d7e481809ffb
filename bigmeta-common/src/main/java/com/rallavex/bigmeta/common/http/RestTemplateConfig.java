package com.rallavex.bigmeta.common.http;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * rest template config
 *
 */
@Configuration
public class RestTemplateConfig {

    /**
     * define a rest template
     *
     * @return rest template
     */
    @Bean
    public RestTemplate restTemplate() {
        // Default settings, with no custom timeouts, interceptors, request factory or message
        // converters.
        return new RestTemplate();
    }
}
