/*
 * Stores and reads string values in Redis, with connection settings read once from JVM system
 * properties when the class is initialized. The public put and get methods each open their own
 * Jedis connection, which authenticates only if a password is set, selects a database only if one
 * is given, and is closed on return. The pooled path through getPool and getResource is separate
 * from them. Every key carries a prefix fixed for the life of the loaded class.
 */
package com.rallavex.bigmeta.common;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisUtils {
    private static JedisPool pool = null;
    private static final String redisKeyTimeOut = System.getProperty("redis_key_timeout");
    private static final String redisHost = System.getProperty("redis_host");
    private static final String redisPort = System.getProperty("redis_port");
    private static final String redisDatabase = System.getProperty("redis_database");
    private static final String redisPassword = System.getProperty("redis_password");

    /**
     * Drawn once from 0 to 998, since the upper bound is exclusive; for example, prefix "42" turns
     * key "t1" into "42t1".
     */
    private static final String RANDOM_PREFIX = String.valueOf(RandomUtils.nextInt(0, 999));

    /**
     * Creates the pool lazily, with a second null check inside the lock so concurrent callers
     * build it once. Any failure, such as a missing or non-numeric port, is printed and leaves the
     * pool null.
     */
    private static JedisPool getPool() {
        if (pool == null) {
            synchronized ("CREATE POOL") {

                try {
                    System.out.println("redis config get fron env: redisKeyTimeOut=" + redisKeyTimeOut + ";redisHost=" + redisHost + ";redisPort=" + redisPort + ";redisdb=" + redisDatabase);
                    Integer redisKeyTimeOutInt = 0;
                    if (StringUtils.isNotBlank(redisKeyTimeOut)) {
                        redisKeyTimeOutInt = Integer.valueOf(redisKeyTimeOut);
                    }
                    if (pool == null) {
                        JedisPoolConfig config = new JedisPoolConfig();
                        //设置最大连接数
                        config.setMaxTotal(30);
                        //设置最大空闲数
                        config.setMaxIdle(8);
                        config.setTestOnBorrow(true);
                        //初始化连接池
                        pool = new JedisPool(config, redisHost, Integer.parseInt(redisPort), 10000, redisPassword, redisDatabase);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
        return pool;
    }

    /**
     * Synchronized so the null check and the assignment are not interleaved; if pool creation
     * failed, pool is still null and this throws NullPointerException.
     */
    private static synchronized Jedis getResource() {
        if (pool == null) pool = getPool();
        return pool.getResource();
    }

    public static void putKeyValue(String key, String value) {
        key = RANDOM_PREFIX + key;
        try (Jedis jedis = new Jedis(redisHost, Integer.parseInt(redisPort))) {
            if (StringUtils.isNotEmpty(redisPassword)) jedis.auth(redisPassword);
            if (StringUtils.isNotBlank(redisDatabase)) jedis.select(Integer.parseInt(redisDatabase));
            jedis.set(key, value);
            // Needs redis_key_timeout to hold an integer; otherwise parseInt throws after the
            // value was already stored.
            jedis.expire(key, Integer.parseInt(redisKeyTimeOut));
        }
    }

    public static String getByKey(final String key) {
        String prefixedKey = RANDOM_PREFIX + key;
        try (Jedis jedis = new Jedis(redisHost, Integer.parseInt(redisPort))) {
            if (StringUtils.isNotEmpty(redisPassword)) jedis.auth(redisPassword);
            if (StringUtils.isNotBlank(redisDatabase)) jedis.select(Integer.parseInt(redisDatabase));
            // Returns null when the prefixed key is absent or has expired.
            return jedis.get(prefixedKey);
        }

    }
}
