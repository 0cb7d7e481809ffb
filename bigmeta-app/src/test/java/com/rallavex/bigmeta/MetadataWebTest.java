/*
 * Saves one metadata message through /meta/saveMeta and then reads it back through the table,
 * column, asset, search, lineage, affect-analysis and download pages. The message holds a
 * database, a schema, two tables, a task with one SQL, and lineage edges from ORDERS to SUMMARY at
 * table, SQL and column level. A static flag makes the save run before the first test only, and
 * every later test reads the same guids. Separately, the DAG node callbacks are checked by
 * finishing two channels in turn.
 */
package com.rallavex.bigmeta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Metadata put in through /meta/saveMeta (two tables, a task with one SQL, their lineage) and read
 * back through the table, column, asset, lineage, search, affect-analysis and download pages; the
 * ingestion DAG's node callbacks.
 */
class MetadataWebTest extends WebTestSupport {

    /**
     * Guids are dotted paths from datasource to table: with RUN "x", ORDERS is
     * "database.web_x.sales.public.ord_x".
     */
    private static final String DB = "database.web_" + RUN + ".sales";
    private static final String SCHEMA = DB + ".public";
    private static final String ORDERS = SCHEMA + ".ord_" + RUN;
    private static final String SUMMARY = SCHEMA + ".sum_" + RUN;
    private static final String TASK = "task.airflow_" + RUN + ".daily";
    private static final String SQL = TASK + ".s1";

    /**
     * Static because JUnit creates a new test instance for each method, so an instance field would
     * reset before every test.
     */
    private static boolean saved;

    @BeforeEach
    void saveMetadataOnce() throws Exception {
        if (saved) {
            return;
        }
        JSONObject reply = ok(post("/meta/saveMeta", message().toJSONString()));
        // guidVersion maps each saved guid to its version, and a first save of ORDERS gives 1.
        assertEquals(1L, reply.getJSONObject("data").getJSONObject("guidVersion").getLongValue(ORDERS));
        // Set only after the assertion passes, so a failed save is attempted again before the next
        // test.
        saved = true;
    }

    @Test
    void readsTablesColumnsAndAssets() throws Exception {
        // The reply's data is keyed by table guid, and ORDERS carries two columns, id and amount.
        JSONArray columns = ok(post("/meta/queryColumnListByTableGuidList", "{\"tenantId\":12345,\"tableGuidList\":[\"" + ORDERS + "\"]}"))
                .getJSONObject("data").getJSONArray(ORDERS);
        assertEquals(2, columns.size());
        // The table name is the last segment of its guid.
        assertEquals("ord_" + RUN, ok(get("/table/overview", "guid", ORDERS)).getJSONObject("data").getString("name"));
        assertEquals("decimal(10,2)", ok(get("/column/overview/pre", "columnGuid", ORDERS + ".amount"))
                .getJSONObject("data").getString("dataType"));
        // The asset path joins the database and schema names.
        assertEquals("sales.public", ok(get("/asset/table/overview", "guid", ORDERS)).getJSONObject("data").getString("assetPath"));
        assertEquals(2, ok(get("/column/list", "name", ORDERS)).getJSONObject("data").getLongValue("totalNum"));
        // the rows are keyed by the headers' dataIndex
        assertEquals("ord_" + RUN, ok(get("/entity/dataAssets/list", "code", "Table", "guid", ORDERS)).getJSONObject("data")
                .getJSONObject("pagination").getJSONArray("result").getJSONObject(0).getString("name"));
        // The keyword is upper case while the table name is lower case, so the search is expected
        // to ignore case.
        assertEquals(ORDERS, ok(get("/search", "keyword", "ORD_" + RUN)).getJSONObject("data").getJSONArray("data")
                .getJSONObject(0).getString("guid"));
        // SUMMARY's SQL is the Sql entity whose outputTableGuid names it.
        assertTrue(ok(get("/asset/table/sql", "guid", SUMMARY)).getJSONObject("data").getString("sql").contains("insert into"));
    }

    @Test
    void followsTheLineage() throws Exception {
        // The TableDirectTable edge makes SUMMARY the first downstream table of ORDERS.
        JSONObject downstream = ok(get("/asset/table/lineage", "guid", ORDERS)).getJSONObject("data").getJSONArray("tables").getJSONObject(0);
        assertEquals(SUMMARY, downstream.getString("guid"));
        assertEquals("OUTPUT", downstream.getString("direction"));
        JSONArray entities = ok(post("/lineage/custom/v2", "{\"guids\":[\"" + ORDERS + "\"],\"entityType\":\"Table\","
                + "\"direction\":\"OUTPUT\",\"depth\":1}")).getJSONObject("data").getJSONArray("entities");
        assertTrue(entities.toJSONString().contains(SUMMARY), entities.toJSONString());
    }

    @Test
    void analysesTheAffectOfAChangeAndExportsIt() throws Exception {
        // The export below needs no depth, while this search asks for two levels and expects
        // SUMMARY first.
        JSONObject affected = ok(post("/assetAlterAffectAnalyse/searchAffectedAsset", "{\"assetId\":\"" + ORDERS
                + "\",\"assetType\":\"TABLE\",\"pageNum\":1,\"pageSize\":10,\"analyseDepth\":2}")).getJSONObject("data");
        assertEquals(SUMMARY, affected.getJSONArray("data").getJSONObject(0).getJSONObject("affectedAsset").getString("id"));

        // The export runs in the background and its reply only names the download task, so the
        // task is polled.
        String instanceId = ok(post("/assetAlterAffectAnalyse/exportAffectedAsset", "{\"assetId\":\"" + ORDERS + "\",\"assetType\":\"TABLE\"}"))
                .getString("data");
        JSONObject task = null;
        // At most 60 tries, 500 ms apart (about 30 seconds); the loop stops as soon as the task
        // reports FINISH.
        for (int i = 0; i < 60 && (task == null || !"FINISH".equals(task.getString("status"))); i++) {
            Thread.sleep(500);
            task = downloadTask(instanceId);
        }
        assertEquals("FINISH", task.getString("status"), String.valueOf(task));
        assertTrue(task.getString("fileUrl").contains("/bigddg/api/file/export/"));
    }

    @Test
    void revisesTheClassificationOfAColumnByHand() throws Exception {
        assertTrue(ok(post("/manual_classify/revise?guid=" + ORDERS + ".amount&classificationCode=mobile&tenantId=12345", ""))
                .getBooleanValue("data"));
        // An empty classification code gets the same failure code as a missing field.
        failed(post("/manual_classify/revise?guid=" + ORDERS + ".amount&classificationCode=&tenantId=12345", ""), "BIGMETA_01_0001");
    }

    @Test
    void marksAnIngestionDagNodeDoneWhenEveryChannelFinished() throws Exception {
        // An unclosed JSON prefix; each call below closes it with its own fields.
        String node = "{\"instanceId\":\"dag_" + RUN + "\",\"nodeType\":\"schema\"";
        ok(post("/api/taskInstance/dag/node/init", node + ",\"status\":\"PROCESSING\",\"config\":{\"channelCnt\":2}}"));
        ok(post("/api/taskInstance/dag/node/finishChannel", node + ",\"curChannelNum\":\"1\"}"));
        // With one of the two declared channels finished, the node's status text is "error".
        assertEquals("error", text(MockMvcRequestBuilders.get("/api/taskInstance/dag/node/status")
                .param("instanceId", "dag_" + RUN).param("sqlType", "schema")));
        ok(post("/api/taskInstance/dag/node/finishChannel", node + ",\"curChannelNum\":\"2\"}"));
        // Once the second channel reports, the count matches channelCnt and the status becomes
        // "success".
        assertEquals("success", text(MockMvcRequestBuilders.get("/api/taskInstance/dag/node/status")
                .param("instanceId", "dag_" + RUN).param("sqlType", "schema")));
    }

    /**
     * Scans only the first page of 100 download tasks. It returns null when the id is absent or
     * the list is missing, which the polling loop treats as not yet finished.
     */
    private JSONObject downloadTask(String instanceId) throws Exception {
        JSONArray tasks = ok(post("/download/search", "{\"pageNum\":1,\"pageSize\":100}")).getJSONObject("data").getJSONArray("data");
        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            if (instanceId.equals(tasks.getJSONObject(i).getString("id"))) {
                return tasks.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The content array lists the entities before the edges. The edges tie ORDERS to SUMMARY
     * directly, through the SQL, and at column level from amount to total.
     */
    private static JSONObject message() {
        return new JSONObject().fluentPut("uuid", "web-" + RUN).fluentPut("taskType", "database").fluentPut("taskName", "web_" + RUN)
                .fluentPut("tenantId", 12345).fluentPut("startTime", System.currentTimeMillis())
                .fluentPut("content", new JSONArray(List.of(
                        entity("Database", new JSONObject().fluentPut("guid", DB).fluentPut("name", "sales")
                                .fluentPut("datasourceType", "POSTGRESQL").fluentPut("datasourceGuid", "datasource.web_" + RUN)),
                        entity("DatabaseSchema", new JSONObject().fluentPut("guid", SCHEMA).fluentPut("name", "public").fluentPut("databaseGuid", DB)),
                        table(ORDERS, column(ORDERS, "id", "bigint", 1), column(ORDERS, "amount", "decimal(10,2)", 2)),
                        table(SUMMARY, column(SUMMARY, "id", "bigint", 1), column(SUMMARY, "total", "decimal(18,2)", 2)),
                        entity("Task", new JSONObject().fluentPut("guid", TASK).fluentPut("name", "daily")),
                        entity("Sql", new JSONObject().fluentPut("guid", SQL).fluentPut("outputTableGuid", SUMMARY)
                                .fluentPut("content", "insert into sum_" + RUN + " select id, sum(amount) from ord_" + RUN + " group by id")),
                        edge("TaskHaveSql", TASK, SQL),
                        edge("TableDirectTable", ORDERS, SUMMARY),
                        edge("TableDirectInputSql", ORDERS, SQL),
                        edge("SqlOutputTable", SQL, SUMMARY),
                        edge("ColumnDirectColumn", ORDERS + ".amount", SUMMARY + ".total"))));
    }

    private static JSONObject table(String guid, JSONObject... columns) {
        // The table name is cut from the guid after its last dot: "…public.ord_x" gives "ord_x".
        JSONObject table = entity("Table", new JSONObject().fluentPut("guid", guid).fluentPut("name", guid.substring(guid.lastIndexOf('.') + 1))
                .fluentPut("type", "TABLE").fluentPut("databaseGuid", DB).fluentPut("databaseSchemaGuid", SCHEMA)
                .fluentPut("columns", new JSONArray(List.of((Object[]) columns))));
        // The flag is put on the object that entity returns, not among the table's attributes.
        table.put("isChildrenCompleteData", true);
        return table;
    }

    private static JSONObject column(String tableGuid, String name, String dataType, int position) {
        // Column guids extend the table guid, as in ORDERS + ".amount" used by the column overview
        // query.
        return new JSONObject().fluentPut("guid", tableGuid + "." + name).fluentPut("name", name)
                .fluentPut("dataType", dataType).fluentPut("position", position);
    }
}
