package com.rallavex.bigmeta.controller.web.global.filter;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Matches every path, so each request has a traceId in the MDC before its handler runs.
        registry.addInterceptor(new TraceInterceptor()).addPathPatterns("/**");
    }
}
