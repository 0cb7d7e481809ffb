package com.rallavex.bigmeta.controller.web.global;

import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * Turns on the Redis cache of spring.cache.redis.* (@Cacheable "tire", @CacheEvict), and gives
 * CacheController a template that reads that cache's entries: string keys, values serialized as the
 * cache writes them (JDK serialization).
 */
@EnableCaching
@Configuration
public class CacheConfig {

    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(connectionFactory);
        template.setKeySerializer(RedisSerializer.string());
        return template;
    }
}
