/*
 * Boots the whole application and calls the tenant expiration endpoint over its real HTTP port.
 * The test passes only if the returned time lies one year past the moment of the call.
 */
package com.rallavex.bigmeta;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The program starts whole (PostgreSQL schema, Redis, Kafka consumers, the graph stand-in) and
 * answers over its HTTP port.
 */
class BigmetaApplicationTest extends WebTestSupport {

    /**
     * 365 days in milliseconds: 365 × 86,400,000 = 31,536,000,000.
     */
    private static final long ONE_YEAR_MS = 31536000000L;

    @Autowired
    private TestRestTemplate restTemplate;

    @Test
    void startsAndAnswersTheTenantExpiration() {
        long before = System.currentTimeMillis();
        JSONObject reply = ok(JSON.parseObject(restTemplate.getForObject("/tenant/expiration", String.class)));
        long expiration = reply.getLongValue("data");
        // The window is bounded by the clock before the request and after the reply, so any
        // server-side read of the clock passes. For example, with before = 1,000 and the reply at
        // 1,050, data must lie in [31,536,001,000, 31,536,001,050].
        assertTrue(expiration >= before + ONE_YEAR_MS && expiration <= System.currentTimeMillis() + ONE_YEAR_MS, reply.toJSONString());
    }
}
