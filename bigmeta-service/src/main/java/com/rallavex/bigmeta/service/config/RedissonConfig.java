/*
 * Builds the one Redisson client bean in single-server mode, and Spring calls its shutdown method
 * when the context closes.
 */
package com.rallavex.bigmeta.service.config;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * RedissonClient for the locks and sets the services, ingestion and schedules take, on the Redis of spring.redis.*.
 */
@Configuration
public class RedissonConfig {

    @Bean(destroyMethod = "shutdown")
    public RedissonClient redissonClient(@Value("${spring.redis.host}") String host,
                                         @Value("${spring.redis.port}") int port,
                                         @Value("${spring.redis.database:0}") int database,
                                         @Value("${spring.redis.password:}") String password) {
        Config config = new Config();
        config.useSingleServer().setAddress("redis://" + host + ":" + port).setDatabase(database)
            .setPassword(password.isEmpty() ? null : password);
        return Redisson.create(config);
    }
}
