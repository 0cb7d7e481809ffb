package com.rallavex.bigmeta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The reply envelope: results wrapped as {success, data}, plain text left as it is, and the
 * error replies of a missing field and a missing parameter; sign-in and sign-out.
 */
class WebReplyTest extends WebTestSupport {

    @Test
    void signsInAndOut() throws Exception {
        assertNotNull(token());
        assertEquals(Boolean.TRUE, ok(post("/logout", "{}")).getBoolean("data"));
    }

    @Test
    void wrapsJsonAndLeavesPlainText() throws Exception {
        JSONObject reply = ok(get("/classificationDirectory/list"));
        assertTrue(reply.get("data") instanceof java.util.List, reply.toJSONString());
        assertEquals("success", text(MockMvcRequestBuilders.get("/spm/click").param("actionName", "open")));
    }

    @Test
    void answersAMissingFieldOrParameterWithAFailedReply() throws Exception {
        JSONObject reply = failed(post("/dataTier/group/create", "{\"name\":\"no code\"}"), "BIGMETA_01_0001");
        assertEquals("code is null", reply.getString("errorMsg"));
        failed(get("/dataTier/group/detail"), "BIGMETA_01_0012");
    }
}
