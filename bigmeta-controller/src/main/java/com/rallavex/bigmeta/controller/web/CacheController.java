/*
 * Lets callers read, delete and bulk-remove Redis entries over HTTP, always putting the configured
 * key prefix in front of the given key before touching Redis. A read serialises the stored object
 * to JSON with fastjson. Delete removes one exact key. Clear removes every key that starts with
 * the prefix plus a cache name. An empty or null key or name makes delete and clear return false
 * without reaching Redis.
 */
package com.rallavex.bigmeta.controller.web;

import com.alibaba.fastjson.JSON;

import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/cache")
public class CacheController {
    private static final Logger log = LoggerFactory.getLogger(CacheController.class);

    /**
     * This prefix is put in front of every key used below. When the property is unset, the default
     * after the colon is empty, so keys go to Redis exactly as given.
     */
    @Value("${spring.cache.redis.key-prefix:}")
    private String cachePrefix;

    @Resource
    private RedisTemplate<String, Object> redisTemplate;

    @GetMapping("/query/{key}")
    public String queryFromCache(@PathVariable String key) {
        // key统一添加前缀
        key = cachePrefix.concat(key);
        // A missing key yields null, which fastjson renders as the text "null".
        Object obj = redisTemplate.opsForValue().get(key);
        return JSON.toJSONString(obj);
    }

    @DeleteMapping("/delete")
    public boolean deleteByKey(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        // Returns the Redis template's own result, so false also covers a key that was not
        // present.
        return redisTemplate.delete(cachePrefix.concat(key));
    }

    @PostMapping("/clear")
    public boolean clearCache(String cacheName) {
        if (cacheName == null || cacheName.isEmpty()) {
            return false;
        }
        // The glob metacharacters *, ?, [, ] and backslash in the name are each escaped with a
        // backslash so they match literally. A trailing * then selects every key that begins with
        // prefix plus name. For example, prefix "bm:" and name "user[1]" give the pattern
        // bm:user\[1\]*.
        String pattern = cachePrefix.concat(cacheName.replaceAll("([*?\\[\\]\\\\])", "\\\\$1")).concat("*");
        // RedisTemplate.keys looks up every key matching this glob pattern.
        Set<String> keySet = redisTemplate.keys(pattern);
        // Finding no matching keys counts as a miss and returns false.
        if (CollectionUtils.isEmpty(keySet)) {
            return false;
        }
        // num is the number of keys Redis actually removed. It is only logged; the method returns
        // true either way.
        long num = redisTemplate.delete(keySet);
        log.info("clear {} cache item from [{}] cache.", num, cacheName);
        return true;
    }
}
