package com.rallavex.bigmeta.dao.config;

import com.rallavex.bigmeta.dao.factory.SqlSessionFactoryWrapper;

import org.apache.ibatis.plugin.Interceptor;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Registers the MyBatis-Plus pagination interceptor with the session factory Spring builds, so
 * selectPage pages in SQL instead of returning every row. The session factory waits for it, and it
 * waits for schema.sql and data.sql, so no mapper reads a fresh database before they ran.
 */
@Configuration
public class MybatisPlusConfig {

    @Bean
    @DependsOnDatabaseInitialization
    public Interceptor mybatisPlusInterceptor() {
        return SqlSessionFactoryWrapper.getInterceptor();
    }
}
