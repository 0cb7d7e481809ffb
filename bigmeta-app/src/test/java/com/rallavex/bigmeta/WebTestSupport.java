package com.rallavex.bigmeta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The whole program on the hosts of this machine (PostgreSQL, Redis, Kafka, the stand-ins), called
 * over HTTP through its own controllers; every test class shares the one context.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
abstract class WebTestSupport {

    /**
     * Makes names and codes of one run unique in the shared database.
     */
    protected static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    @Autowired
    protected MockMvc mockMvc;

    private String token;

    /**
     * The sign-in token of the test user, sent as the rallavex-token header of every call.
     */
    protected String token() throws Exception {
        if (token == null) {
            String reply = mockMvc.perform(MockMvcRequestBuilders.post("/login").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"userName\":\"tester\",\"password\":\"x\"}")).andReturn().getResponse().getContentAsString();
            token = ok(JSON.parseObject(reply)).getJSONObject("data").getString("token");
        }
        return token;
    }

    protected JSONObject get(String path, String... params) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get(path);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return JSON.parseObject(text(request));
    }

    protected JSONObject post(String path, String json) throws Exception {
        return JSON.parseObject(text(MockMvcRequestBuilders.post(path).contentType(MediaType.APPLICATION_JSON).content(json)));
    }

    /**
     * The body of the reply, as text.
     */
    protected String text(MockHttpServletRequestBuilder request) throws Exception {
        return mockMvc.perform(request.header("rallavex-token", token())).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8);
    }

    /**
     * Asserts a successful reply and returns it.
     */
    protected static JSONObject ok(JSONObject reply) {
        assertTrue(reply.getBooleanValue("success"), reply.toJSONString());
        return reply;
    }

    /**
     * Asserts a failed reply with the given error code.
     */
    protected static JSONObject failed(JSONObject reply, String errorCode) {
        assertFalse(reply.getBooleanValue("success"), reply.toJSONString());
        assertEquals(errorCode, reply.getString("errorCode"), reply.toJSONString());
        return reply;
    }

    /**
     * An entity of a /meta/saveMeta message, saved whole.
     */
    protected static JSONObject entity(String typeCode, JSONObject data) {
        data.put("collectStartTime", System.currentTimeMillis());
        return new JSONObject().fluentPut("typeCode", typeCode).fluentPut("erType", 0).fluentPut("isCompleteData", true)
                .fluentPut("operateType", "update").fluentPut("data", data);
    }

    /**
     * An edge of a /meta/saveMeta message, saved whole.
     */
    protected static JSONObject edge(String typeCode, String src, String dst) {
        return new JSONObject().fluentPut("typeCode", typeCode).fluentPut("erType", 1).fluentPut("isCompleteData", true)
                .fluentPut("operateType", "update").fluentPut("data", new JSONObject().fluentPut("srcGuid", src)
                        .fluentPut("dstGuid", dst).fluentPut("collectStartTime", System.currentTimeMillis()));
    }
}
