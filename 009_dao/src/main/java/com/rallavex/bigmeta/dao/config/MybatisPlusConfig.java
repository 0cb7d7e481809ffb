package com.rallavex.bigmeta.dao.config;

import com.rallavex.bigmeta.dao.factory.SqlSessionFactoryWrapper;

import org.apache.ibatis.plugin.Interceptor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Registers the MyBatis-Plus pagination interceptor with the session factory Spring builds, so
 * selectPage pages in SQL instead of returning every row.
 */
@Configuration
public class MybatisPlusConfig {

    @Bean
    public Interceptor mybatisPlusInterceptor() {
        return SqlSessionFactoryWrapper.getInterceptor();
    }
}
