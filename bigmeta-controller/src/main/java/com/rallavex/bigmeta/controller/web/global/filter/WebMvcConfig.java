/*
 * Sets up Spring MVC for the web layer. It registers TraceInterceptor on all paths so log lines
 * carry a trace id, and it places a fastjson converter ahead of the first Jackson converter so
 * fastjson handles JSON first.
 */
package com.rallavex.bigmeta.controller.web.global.filter;

import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.support.config.FastJsonConfig;
import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;
import com.rallavex.bigmeta.controller.web.global.LocalDateTimeSerializer;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Matches every path, so each request has a traceId in the MDC before its handler runs.
        registry.addInterceptor(new TraceInterceptor()).addPathPatterns("/**");
    }

    /**
     * JSON bodies are read and written with fastjson (the web models carry fastjson's JSONField,
     * and LocalDateTime is written by LocalDateTimeSerializer), ahead of Jackson.
     */
    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        FastJsonConfig fastJsonConfig = new FastJsonConfig();
        fastJsonConfig.getSerializeConfig().put(LocalDateTime.class, new LocalDateTimeSerializer());
        // Turns off fastjson's circular-reference detection, so an object repeated in a response
        // is written in full each time instead of as a "$ref" pointer.
        fastJsonConfig.setSerializerFeatures(SerializerFeature.DisableCircularReferenceDetect);
        FastJsonHttpMessageConverter fastJsonConverter = new FastJsonHttpMessageConverter();
        fastJsonConverter.setFastJsonConfig(fastJsonConfig);
        // Limits the converter to application/json, so other media types go to later converters.
        fastJsonConverter.setSupportedMediaTypes(Collections.singletonList(MediaType.APPLICATION_JSON));
        // Stays 0 when no Jackson converter exists, so fastjson goes to the front of the list. If
        // Jackson sits at index 6, fastjson takes index 6 and Jackson moves to 7.
        int jacksonIndex = 0;
        for (int i = 0; i < converters.size(); i++) {
            if (converters.get(i) instanceof MappingJackson2HttpMessageConverter) {
                jacksonIndex = i;
                break;
            }
        }
        converters.add(jacksonIndex, fastJsonConverter);
    }
}
