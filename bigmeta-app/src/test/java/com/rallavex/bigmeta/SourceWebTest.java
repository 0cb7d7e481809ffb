/*
 * Drives the type, datasource, mapping and lineage-file pages through the superclass's request
 * helpers, with JDBC used to set up and inspect rows directly. One test defines an entity type and
 * a relation type, then saves relation instances through /meta/saveMeta after emptying
 * MetaTypeHandle's type map by reflection, and pages them. Another creates a real schema in the
 * local PostgreSQL, points a Hive datasource at it, and maps, replaces and deletes a source
 * mapping before triggering a sampling run. The rest cover datasource lookups, including another
 * tenant's row, and a lineage file round trip.
 */
package com.rallavex.bigmeta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.service.handle.MetaTypeHandle;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Entity and relation types with their attributes, datasources (web pages and the open API), and
 * the lineage files.
 */
class SourceWebTest extends WebTestSupport {

    /**
     * Creates schemas, inserts rows for tenant 777, and reads the guids that the open API does not
     * return.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Only its private map metaTypeCodeMap is used, emptied by reflection so the type system must
     * be read again.
     */
    @Autowired
    private MetaTypeHandle metaTypeHandle;

    @Test
    void definesEntityAndRelationTypes() throws Exception {
        String entity = "Ent_" + RUN;
        JSONObject created = ok(post("/entity/create", "{\"code\":\"" + entity + "\",\"name\":\"order_" + RUN + "\"}")).getJSONObject("data");
        // The create reply records the operator as "tester".
        assertEquals("tester", created.getString("operator"));
        ok(post("/entity/attribute/create", "{\"entityCode\":\"" + entity + "\",\"code\":\"owner\",\"name\":\"owner\",\"dataType\":\"String\"}"));
        JSONArray attributes = ok(get("/entity/attribute/detail", "code", entity)).getJSONArray("data");
        // Only "owner" was added, so a new entity type is expected to start with three attributes.
        assertEquals(4, attributes.size(), attributes.toJSONString());
        assertTrue(attributes.toJSONString().contains("\"code\":\"owner\""));

        String relation = "Rel_" + RUN;
        // The relation type connects the new entity type to itself.
        long id = ok(post("/relation/create", "{\"code\":\"" + relation + "\",\"name\":\"depends_" + RUN + "\",\"srcTypeCode\":\"" + entity
                + "\",\"dstTypeCode\":\"" + entity + "\"}")).getJSONObject("data").getLongValue("id");
        JSONObject detail = ok(get("/relation/detail", "id", String.valueOf(id))).getJSONObject("data");
        assertEquals("order_" + RUN, detail.getString("srcTypeName"));
        // Before any attribute is added, the relation type already carries two.
        assertEquals(2, detail.getJSONArray("relationAttributes").size());
        assertEquals(relation, ok(get("/entity/relation/detail", "code", entity)).getJSONObject("data")
                .getJSONArray("result").getJSONObject(0).getString("code"));
        // a name search lists its own kind only; an entity type that a relation type uses stays
        List<String> entities = codes("/entity/list");
        assertTrue(entities.contains(entity) && !entities.contains(relation), entities.toString());
        List<String> relations = codes("/relation/list");
        assertTrue(relations.contains(relation) && !relations.contains(entity), relations.toString());
        failed(post("/entity/delete?id=" + created.getString("id"), ""), "BIGMETA_15_0022");

        // relation instances saved once the type system is read again (clearing it stands for the
        // restart), listed for an entity at either end and paged
        ok(post("/relation/attribute/create", "{\"relationCode\":\"" + relation + "\",\"code\":\"weight\",\"name\":\"Weight\",\"type\":\"String\"}"));
        ((Map<?, ?>) ReflectionTestUtils.getField(metaTypeHandle, "metaTypeCodeMap")).clear();
        // The guids are built by string concatenation: with RUN "x", g + 1 is "g_x1".
        String g = "g_" + RUN;
        // Three instances joined in a cycle, 1→2, 3→1 and 2→3, with a weight on each edge.
        ok(post("/meta/saveMeta", new JSONObject().fluentPut("uuid", "rel-" + RUN).fluentPut("taskType", "database")
                .fluentPut("taskName", "rel_" + RUN).fluentPut("tenantId", 12345).fluentPut("startTime", System.currentTimeMillis())
                .fluentPut("content", List.of(entity(entity, new JSONObject().fluentPut("guid", g + 1)),
                        entity(entity, new JSONObject().fluentPut("guid", g + 2)), entity(entity, new JSONObject().fluentPut("guid", g + 3)),
                        weighted(edge(relation, g + 1, g + 2), "w12"), weighted(edge(relation, g + 3, g + 1), "w31"),
                        weighted(edge(relation, g + 2, g + 3), "w23"))).toJSONString()));
        JSONObject assets = ok(get("/relation/dataAssets/list", "code", relation, "entityCode", entity, "guid", g + 1)).getJSONObject("data");
        assertTrue(assets.getJSONArray("header").toJSONString().contains("\"dataIndex\":\"weight\""));
        // Listing for g+1 returns the edges where it is either source or target, 1>2 and 3>1, in
        // that order, and leaves out 2>3.
        assertEquals(List.of(g + 1 + ">" + g + 2 + ":w12", g + 3 + ">" + g + 1 + ":w31"), assets.getJSONObject("pagination")
                .getJSONArray("result").stream().map(row -> (Map<?, ?>) row)
                .map(row -> row.get("srcGuid") + ">" + row.get("dstGuid") + ":" + row.get("weight")).collect(Collectors.toList()));
        JSONObject page = ok(get("/relation/dataAssets/list", "code", relation, "entityCode", entity, "guid", g + 1, "pageSize", "1"))
                .getJSONObject("data").getJSONObject("pagination");
        assertEquals(1, page.getJSONArray("result").size());
        // With a page size of 1 the page holds one row, while totalNum still counts both matching
        // edges.
        assertEquals(2, page.getLongValue("totalNum"));
        // g+4 was never saved, so the listing is empty.
        assertEquals(0, ok(get("/relation/dataAssets/list", "code", relation, "entityCode", entity, "guid", g + 4))
                .getJSONObject("data").getJSONObject("pagination").getLongValue("totalNum"));
    }

    /**
     * Changes the edge's own data object and returns the same edge for inline use.
     */
    private static JSONObject weighted(JSONObject edge, String weight) {
        edge.getJSONObject("data").put("weight", weight);
        return edge;
    }

    /**
     * A table of a Hive datasource (the stand-in reads the local PostgreSQL) mapped to an entity type
     * with the default schedule, read back, replaced, and a column of it resampled by the
     * datasource's sampling pipeline.
     */
    @Test
    void mapsASourceTableAndResamplesAColumn() throws Exception {
        String schema = "src_" + RUN;
        jdbcTemplate.execute("create schema " + schema + "; create table " + schema + ".orders (id bigint, name text)");
        String code = "hvm_" + RUN;
        ok(post("/datasource/create", "{\"datasource\":{\"code\":\"" + code + "\",\"name\":\"" + code + "\",\"type\":\"Hive\",\"connectionArgs\":"
                + "{\"host\":\"127.0.0.1\",\"port\":5432,\"username\":\"postgres\",\"password\":\"postgres\"}},"
                + "\"tasks\":[{\"taskName\":\"sample_" + RUN + "\",\"taskType\":\"SAMPLE\",\"databaseNames\":[\"" + schema + "\"]}]}"));
        String entity = "Map_" + RUN;
        ok(post("/entity/create", "{\"code\":\"" + entity + "\",\"name\":\"map_" + RUN + "\"}"));
        // The schema name appears twice: with RUN "x", the guid is "database.hvm_x.src_x.src_x".
        String database = "database." + code + "." + schema + "." + schema;
        // Left without a closing brace so each call appends its own ending, optionally with an id;
        // typeMapping pairs the type's attributes with table columns.
        String mapping = "{\"code\":\"" + entity + "\",\"type\":0,\"dataSourceGuid\":\"database." + code + "\",\"databaseGuid\":\"" + database
                + "\",\"tableGuid\":\"" + database + ".orders\",\"updateType\":\"ALL\",\"nowCollect\":false,\"typeMapping\":{\"id\":\"id\",\"name\":\"name\"}";
        ok(post("/source/mapping", mapping + "}"));
        // the datasource updates with its tasks while a mapping's task (it has no init task) stays hidden
        String datasourceId = ok(get("/datasource/list", "name", code, "pageNum", "1", "pageSize", "10")).getJSONObject("data")
                .getJSONArray("result").getJSONObject(0).getString("id");
        // The tasks are sent back unchanged in the update, so the update keeps them.
        JSONArray tasks = ok(get("/datasource/taskDetail", "datasourceId", datasourceId)).getJSONArray("data");
        ok(post("/datasource/update", "{\"datasource\":{\"id\":" + datasourceId + ",\"code\":\"" + code + "\",\"name\":\"" + code
                + "\",\"type\":\"Hive\",\"connectionArgs\":{\"host\":\"127.0.0.1\",\"port\":5432,\"username\":\"postgres\","
                + "\"password\":\"postgres\"}},\"tasks\":" + tasks.toJSONString() + "}"));
        long id = mappingId(entity);
        assertEquals(database, ok(get("/source/details", "id", String.valueOf(id))).getJSONObject("data").getString("databaseGuid"));
        // a replacement naming a column the table lacks is refused and the mapping stays
        failed(post("/source/mapping", mapping.replace("\"name\":\"name\"", "\"nome\":\"name\"") + ",\"id\":" + id + "}"), "BIGMETA_17_0006");
        // The refused replacement left the original mapping and its id in place.
        assertEquals(id, mappingId(entity));
        ok(post("/source/update", mapping + ",\"id\":" + id + "}"));
        long replaced = mappingId(entity);
        // An update replaces the mapping with a new record, so the id changes.
        assertNotEquals(id, replaced);
        ok(post("/source/delete", "{\"id\":" + replaced + "}"));

        // With the tenant given, the sampling run for the column is accepted and reports true.
        assertTrue(ok(post("/pipeline/immediateIngestion", "{\"columnGuid\":\"" + database + ".orders.id\",\"tenantId\":12345,\"version\":1}"))
                .getBooleanValue("data"));
        // Without tenantId the same call fails with the missing-field code.
        failed(post("/pipeline/immediateIngestion", "{\"columnGuid\":\"" + database + ".orders.id\",\"version\":1}"), "BIGMETA_01_0001");
    }

    /**
     * The codes of the types a list page finds by this run's name.
     */
    private List<String> codes(String path) throws Exception {
        // Reads the code of each row in data.result.
        return ok(get(path, "name", RUN)).getJSONObject("data").getJSONArray("result").stream()
                .map(type -> ((JSONObject) type).getString("code")).collect(Collectors.toList());
    }

    /**
     * The id of the one mapping of the entity type.
     */
    private long mappingId(String entity) throws Exception {
        // The type parameter "0" matches the type the mappings were created with, and the
        // assertion fails unless exactly one row comes back.
        JSONArray mappings = ok(get("/source/list", "code", entity, "type", "0", "pageNum", "1", "pageSize", "10")).getJSONObject("data")
                .getJSONArray("result");
        assertEquals(1, mappings.size(), mappings.toJSONString());
        return mappings.getJSONObject(0).getLongValue("id");
    }

    @Test
    void keepsDatasources() throws Exception {
        String code = "hive_" + RUN;
        ok(post("/datasource/create", "{\"datasource\":{\"code\":\"" + code + "\",\"name\":\"" + code + "\",\"type\":\"Hive\","
                + "\"connectionArgs\":{\"host\":\"127.0.0.1\",\"port\":10000,\"username\":\"hive\"}}}"));
        JSONObject listed = ok(get("/source/datasource", "name", code, "pageSize", "10", "pageNum", "1")).getJSONObject("data")
                .getJSONArray("result").getJSONObject(0);
        // The source page derives the datasource guid as "database." + code.
        assertEquals("database." + code, listed.getString("databaseSourceGuid"));
        JSONObject datasource = ok(get("/datasource/list", "name", code, "pageNum", "1", "pageSize", "10")).getJSONObject("data")
                .getJSONArray("result").getJSONObject(0);
        // The type is created as "Hive" and read back as "HIVE".
        assertEquals("HIVE", ok(get("/datasource/detail", "id", datasource.getString("id"))).getJSONObject("data").getString("type"));
        // nothing found is an empty reply: no datasource by that name, a datasource without tasks, no such code
        assertTrue(ok(get("/source/datasource", "name", "none_" + RUN, "pageSize", "10", "pageNum", "1")).getJSONObject("data")
                .getJSONArray("result").isEmpty());
        // An empty task list leaves this tenant's datasource without tasks.
        ok(post("/datasource/update", "{\"datasource\":{\"id\":" + datasource.getString("id") + ",\"code\":\"" + code + "\",\"name\":\""
                + code + "\",\"type\":\"Hive\",\"connectionArgs\":{\"host\":\"127.0.0.1\",\"port\":10000,\"username\":\"hive\"}},\"tasks\":[]}"));
        // another tenant's datasource of the same code is not this tenant's
        jdbcTemplate.update("insert into bigmeta_datasource (code, name, type, guid, tenant_id, is_deleted) values (?, ?, 'HIVE', ?, 777, false)",
                code, code, "database." + code);
        // Both this tenant's code (no tasks) and an unknown code answer with an empty raw body.
        for (String datasourceCode : new String[]{code, "none_" + RUN}) {
            assertEquals("", text(MockMvcRequestBuilders.get("/api/task/queryIngestionTaskName").param("datasourceCode", datasourceCode)
                    .param("taskType", "database")));
        }
        ok(post("/datasource/delete?id=" + datasource.getString("id"), ""));

        String name = "api_" + RUN;
        // The open API replies with a boolean only, so the guid and pipeline name are then read
        // from the table.
        assertTrue(ok(post("/datasource_api/create", "{\"name\":\"" + name + "\",\"type\":\"hive\",\"connectionArgs\":{\"host\":\"127.0.0.1\"},"
                + "\"integrationSchedule\":{\"scheduleType\":\"MANUAL\"},\"integrationConfig\":{\"schemaEnable\":true,\"sampleEnable\":false,\"lineageEnable\":false},\"tenantId\":12345}"))
                .getBooleanValue("data"));
        Map<String, Object> row = jdbcTemplate.queryForMap("select guid, pipeline_name from bigmeta_datasource where name = ?", name);
        // The read path holds the tenant and the guid, and the pipeline name goes as a parameter.
        JSONObject read = ok(get("/datasource_api/12345/" + row.get("guid"), "pipelineName", (String) row.get("pipeline_name")))
                .getJSONObject("data");
        assertEquals(name, read.getString("name"));
    }

    @Test
    void uploadsAndDownloadsALineageFile() throws Exception {
        String fileName = "lineage_" + RUN + ".csv";
        MockMultipartFile file = new MockMultipartFile("file", fileName, "text/csv", "src,dst\na,b\n".getBytes(StandardCharsets.UTF_8));
        // The upload reply is read raw and parsed directly.
        assertTrue(JSON.parseObject(text(MockMvcRequestBuilders.multipart("/ingestion/file/upload").file(file))).getBooleanValue("data"));
        // The download completes asynchronously: this first request starts it, and asyncDispatch
        // below yields the body.
        MvcResult download = mockMvc.perform(MockMvcRequestBuilders.get("/ingestion/file/download").param("fileName", fileName)
                .header("rallavex-token", token())).andReturn();
        // The file comes back byte for byte as uploaded.
        assertEquals("src,dst\na,b\n", mockMvc.perform(MockMvcRequestBuilders.asyncDispatch(download)).andReturn().getResponse().getContentAsString());
        // the upload lands in the build's classes directory: leave nothing there to be packed into the jar
        Files.delete(Paths.get(getClass().getClassLoader().getResource("extra/lineage/" + fileName).toURI()));
    }
}
