/*
 * Drives the classification pages through the superclass's request helpers. One test builds a
 * three-level directory tree, binds a classification to a data tier, and checks which deletions
 * are refused. Another saves a tier, reads it by id and works the cache pages on its Redis entry.
 * A third saves a recognition config, reads it through two pages, and uploads then deletes an
 * algorithm jar. Within each test the calls must run in the written order, because later steps
 * read ids and codes produced by earlier ones.
 */
package com.rallavex.bigmeta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Classification directories, tier groups and tiers, classifications bound to tiers, and the
 * recognition config with its algorithm package.
 */
class ClassificationWebTest extends WebTestSupport {

    /**
     * Reads the ids the save endpoint does not return, and inserts rows straight into the config
     * table.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void buildsDirectoriesTiersAndClassifications() throws Exception {
        // The root is named "root_RUN2" so that emptyRoot's name "root_RUN" is a prefix of it,
        // which the prefix deletion case below relies on.
        long root = directory("{\"name\":\"root_" + RUN + "2\",\"type\":\"ROOT\"}").getLongValue("id");
        long emptyRoot = directory("{\"name\":\"root_" + RUN + "\",\"type\":\"ROOT\"}").getLongValue("id");
        // For a CHILD, the "id" field names the parent directory.
        long mid = directory("{\"name\":\"mid_" + RUN + "\",\"type\":\"CHILD\",\"id\":" + root + "}").getLongValue("id");
        // a root may take the name of a directory below another root
        long twin = directory("{\"name\":\"mid_" + RUN + "\",\"type\":\"ROOT\"}").getLongValue("id");
        // The twin is a separate directory even though it shares mid's name.
        assertNotEquals(mid, twin);
        JSONObject leaf = directory("{\"name\":\"leaf_" + RUN + "\",\"type\":\"CHILD\",\"id\":" + mid + "}");
        // Levels count from the root: root is 1, mid is 2, leaf is 3.
        assertEquals(3, leaf.getIntValue("level"));
        ok(post("/classificationDirectory/rename", "{\"id\":" + leaf.getLong("id") + ",\"name\":\"leaf2_" + RUN + "\"}"));
        // Listing by mid's id returns its children, and the only child is the renamed leaf.
        assertEquals("leaf2_" + RUN, ok(get("/classificationDirectory/list", "id", String.valueOf(mid)))
                .getJSONArray("data").getJSONObject(0).getString("name"));

        String group = "g" + RUN;
        ok(post("/dataTier/group/create", "{\"code\":\"" + group + "\",\"name\":\"sensitivity_" + RUN + "\"}"));
        ok(post("/dataTier/create", "{\"code\":\"" + group + "\",\"name\":\"L3\",\"description\":\"secret\"}"));
        // The tier code is the group code followed by the tier name: with RUN "x", "gx" + "L3"
        // gives "gxL3".
        String tier = group + "L3";
        assertEquals("secret", ok(get("/dataTier/detail", "code", tier)).getJSONObject("data").getString("description"));

        String code = "c" + RUN;
        ok(post("/classification/create", "{\"code\":\"" + code + "\",\"name\":\"phone\",\"directoryId\":" + leaf.getLong("id")
                + ",\"tierCodes\":[\"" + tier + "\"]}"));
        // The update sends only code and name, yet the list below still shows the tier, so a
        // partial update keeps the tier binding.
        ok(post("/classification/update", "{\"code\":\"" + code + "\",\"name\":\"mobile\"}"));
        JSONObject listed = ok(get("/classification/list", "directoryId", leaf.getString("id")))
                .getJSONObject("data").getJSONArray("result").getJSONObject(0);
        assertEquals("mobile", listed.getString("name"));
        assertEquals(tier, listed.getJSONArray("tiers").getJSONObject(0).getString("code"));
        // The binding reads from both sides: the tier's classification list holds the code.
        assertEquals(code, ok(get("/dataTier/classification/list", "code", tier))
                .getJSONObject("data").getJSONArray("result").getJSONObject(0).getString("code"));

        // a directory whose leaves hold classifications stays
        failed(post("/classificationDirectory/delete", "{\"id\":" + root + "}"), "BIGMETA_15_0005");
        // The leaf itself is refused too, not only its ancestors.
        failed(post("/classificationDirectory/delete", "{\"id\":" + leaf.getLong("id") + "}"), "BIGMETA_15_0005");
        // a root whose path begins another root's path does not take that root's leaves
        ok(post("/classificationDirectory/delete", "{\"id\":" + emptyRoot + "}"));
        // Deleting the root-level twin succeeds and leaves mid under root untouched.
        ok(post("/classificationDirectory/delete", "{\"id\":" + twin + "}"));

        // The classification has to go first: only once the leaf holds none (totalNum 0) can the
        // leaf and then the root be deleted.
        ok(post("/classification/delete", "{\"code\":\"" + code + "\"}"));
        assertEquals(0, ok(get("/classification/list", "directoryId", leaf.getString("id")))
                .getJSONObject("data").getLongValue("totalNum"));
        ok(post("/classificationDirectory/delete", "{\"id\":" + leaf.getLong("id") + "}"));
        // Root still holds mid here, and its deletion passes because no leaf under it holds a
        // classification.
        ok(post("/classificationDirectory/delete", "{\"id\":" + root + "}"));
    }

    /**
     * A tier read by id is cached in Redis under the settings' prefix, and the cache pages read,
     * delete and clear those entries.
     */
    @Test
    void cachesTiersAndClearsTheCache() throws Exception {
        String group = "cache_" + RUN;
        // The save reply carries no id, so the id is read back from the table by the unique group
        // name.
        ok(post("/dataTier/save", "{\"groupName\":\"" + group + "\",\"tenantId\":12345}"));
        long id = jdbcTemplate.queryForObject("select id from bigmeta_data_tier where group_name = ?", Long.class, group);
        // This read is what puts the entry "tire::<id>" into the cache.
        ok(get("/dataTier/queryById/" + id));
        // The cache query page returns the cached object bare, not wrapped, so its raw text is
        // parsed directly.
        assertEquals(group, JSON.parseObject(text(MockMvcRequestBuilders.get("/cache/query/tire::" + id))).getString("groupName"));
        assertTrue(ok(JSON.parseObject(text(MockMvcRequestBuilders.delete("/cache/delete").param("key", "tire::" + id)))).getBooleanValue("data"));
        // After eviction the page body is the literal text "null".
        assertEquals("null", text(MockMvcRequestBuilders.get("/cache/query/tire::" + id)));
        // Reading the tier again re-populates the entry, so the first clear has something to
        // remove.
        ok(get("/dataTier/queryById/" + id));
        assertTrue(ok(post("/cache/clear?cacheName=tire", "")).getBooleanValue("data"));
        // A second clear on the now empty cache is expected to report false.
        assertFalse(ok(post("/cache/clear?cacheName=tire", "")).getBooleanValue("data"));
    }

    @Test
    void savesTheRecognitionConfigAndTheAlgorithmPackage() throws Exception {
        String code = "r" + RUN;
        // The rule matches values of eleven digits beginning with 1, and counts a column when more
        // than half (0.5) of its values match.
        ok(post("/classification/config/save", "{\"code\":\"" + code + "\",\"recognitionCondition\":{\"matchLogicType\":\"OR\","
                + "\"dataRuleSet\":{\"type\":\"REGULAR\",\"valueRegular\":{\"expression\":\"^1[0-9]{10}$\","
                + "\"matchedCondition\":{\"type\":\"PERCENT\",\"operator\":\"GREATER\",\"value\":0.5}}}}}"));
        assertEquals("^1[0-9]{10}$", ok(get("/classification/config/details", "code", code)).getJSONObject("data")
                .getJSONObject("recognitionCondition").getJSONObject("dataRuleSet").getJSONObject("valueRegular").getString("expression"));
        // The data classification query exposes the saved rule set as an algorithm of the same
        // type.
        assertEquals("REGULAR", ok(get("/dataClassification/query/" + code + "/12345")).getJSONObject("data")
                .getJSONObject("algorithm").getString("type"));
        // the tenant is the session's, whatever the path names
        jdbcTemplate.update("insert into bigmeta_data_classification_config (code, tenant_id, version, is_deleted) values (?, 777, 1, false)", code);
        // The config is asked for with tenant 777 in the path, yet the reply still names tenant
        // 12345.
        assertEquals(12345L, ok(get("/dataClassification/query/" + code + "/777")).getJSONObject("data").getLongValue("tenantId"));

        // The file holds only the three bytes "jar", and the test checks only where the upload is
        // stored.
        MockMultipartFile jar = new MockMultipartFile("file", "alg_" + RUN + ".jar", "application/java-archive",
                "jar".getBytes(StandardCharsets.UTF_8));
        // A multipart request goes through text() and a manual parse because it cannot be built
        // with the JSON post helper.
        JSONObject path = ok(JSON.parseObject(text(MockMvcRequestBuilders.multipart("/classification/config/algorithm/upload").file(jar))))
                .getJSONObject("data");
        assertEquals("alg_" + RUN + ".jar", path.getString("jarFileName"));
        // The delete page takes the stored location as baseDir + "/" + jarFileName, and both come
        // from the upload reply.
        String filePath = path.getString("baseDir") + "/" + path.getString("jarFileName");
        assertTrue(ok(get("/classification/config/algorithm/delete", "filePath", filePath)).getBooleanValue("data"));
    }

    /**
     * Returns the created directory's data object, whose "id" and "level" the test reads.
     */
    private JSONObject directory(String request) throws Exception {
        return ok(post("/classificationDirectory/create", request)).getJSONObject("data");
    }
}
