/*
 * Builds one collected-metadata message describing a PostgreSQL database, its schema, four tables,
 * a task and three SQL statements with their column processes and lineage edges, and hands it to
 * the graph-service consumer's collect handler. It then runs partTrace on p1 and asks the decide
 * manager about each source table against p1. Every guid is suffixed with the per-run RUN value.
 * The entity and edge builders add the same common envelope to each item. The repository is
 * cleared after each test so recognized data does not carry over.
 */
package com.rallavex.bigmeta.biz.datacoll.manager;

import com.rallavex.bigmeta.datacoll.RelationDecideResultType;
import com.rallavex.bigmeta.lineage.table.TableId;
import com.rallavex.bigmeta.service.datacoll.repository.AssetDataCollRepository;
import com.rallavex.bigmeta.service.listener.GraphServiceMessageConsumer;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.messaging.support.MessageBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Trace-crop on SQL saved through the collected-metadata workflow: t01 takes a1's rows marked
 * type '1' and a2's rows marked type '2', p1 selects from t01 where type = '1'. Recognizing the
 * SQL behind p1 and its upstream, then deciding each source against p1, keeps a1 and crops a2.
 */
@SpringBootTest
class TraceCropJobTest {

    private static final long TENANT = 12345L;

    /**
     * Current milliseconds written in base 36, so each run writes under fresh guids instead of
     * colliding with rows from earlier runs.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    /**
     * Guids nest by appending: SCHEMA is DB + ".public" and each table adds its name, so A1 is DB
     * + ".public.a1"; column guids later append ".id" or ".type" the same way.
     */
    private static final String DB = "database.pg_" + RUN + ".dw";
    private static final String SCHEMA = DB + ".public";
    private static final String A1 = SCHEMA + ".a1";
    private static final String A2 = SCHEMA + ".a2";
    private static final String T01 = SCHEMA + ".t01";
    private static final String P1 = SCHEMA + ".p1";
    private static final String TASK = "task.airflow_" + RUN + ".daily";

    @Resource
    GraphServiceMessageConsumer graphServiceMessageConsumer;
    @Resource
    AssetDataCollIdentifyManager assetDataCollIdentifyManager;
    @Resource
    AssetDataCollDecideManager assetDataCollDecideManager;
    @Resource
    AssetDataCollRepository assetDataCollRepository;

    /**
     * Runs after each test so whatever partTrace recognized is not seen by the next test.
     */
    @AfterEach
    void clear() {
        assetDataCollRepository.clear();
    }

    @Test
    void tracesUpstreamAndCropsSourceExcludedBySelection() {
        List<JSONObject> content = new ArrayList<>();
        // The schema entity points back to the database by databaseGuid, and every table names
        // both DB and SCHEMA.
        content.add(entity("Database", new JSONObject().fluentPut("guid", DB).fluentPut("name", "dw")
                .fluentPut("datasourceType", "POSTGRESQL").fluentPut("datasourceGuid", "datasource.pg_" + RUN)));
        content.add(entity("DatabaseSchema", new JSONObject().fluentPut("guid", SCHEMA).fluentPut("name", "public")
                .fluentPut("databaseGuid", DB)));
        content.add(table(A1, "a1", "id"));
        content.add(table(A2, "a2", "id"));
        // Only t01 gets a type column, because only s1 and s2 write a constant type; a1, a2 and p1
        // carry id alone.
        content.add(table(T01, "t01", "id", "type"));
        content.add(table(P1, "p1", "id"));
        content.add(entity("Task", new JSONObject().fluentPut("guid", TASK).fluentPut("name", "daily")));
        // s1 and s2 pass their constants '1' and '2', so each gets a second process writing
        // t01.type. s3 passes null, so the filter type = '1' exists only in its SQL text.
        statement(content, "s1", A1, T01, "insert into t01 (id, type) select id, '1' as type from a1", "'1'");
        statement(content, "s2", A2, T01, "insert into t01 (id, type) select id, '2' as type from a2", "'2'");
        statement(content, "s3", T01, P1, "insert into p1 (id) select id from t01 where type = '1'", null);
        // True only if the consumer called the acknowledgment while handling the message.
        assertTrue(send(content));

        // Tracing from p1 must have recognized its upstream, so t01 is expected in the repository
        // afterward.
        assetDataCollIdentifyManager.partTrace(new TableId(P1));
        assertNotNull(assetDataCollRepository.load(new TableId(T01)));

        // a1 feeds rows tagged '1', which p1's filter keeps, so it relates. a2 feeds only '2'
        // rows, so it is cropped to NO_RELATION even though table edges link it to t01.
        assertEquals(RelationDecideResultType.HAVE_RELATION,
                assetDataCollDecideManager.decide(new TableId(A1), new TableId(P1)).getResult());
        assertEquals(RelationDecideResultType.NO_RELATION,
                assetDataCollDecideManager.decide(new TableId(A2), new TableId(P1)).getResult());
    }

    /**
     * One SQL of the task writing output from input: an id process reading input.id, and when
     * typeConstant is given a constant process writing output.type.
     */
    private static void statement(List<JSONObject> content, String name, String input, String output, String sql,
                                  String typeConstant) {
        // For name "s1" this gives TASK + ".s1", and its id process is TASK + ".s1.id".
        String sqlGuid = TASK + "." + name;
        // Collects the process guids once so the Sql entity's processGuids and the
        // SqlContainProcess edges list the same set.
        List<String> processes = new ArrayList<>();
        processes.add(sqlGuid + ".id");
        content.add(process(sqlGuid + ".id", "id", sql));
        content.add(edge("ColumnInputProcess", input + ".id", sqlGuid + ".id"));
        content.add(edge("ProcessOutputColumn", sqlGuid + ".id", output + ".id"));
        // Only the id column gets a column-to-column edge; the type column is written by a
        // constant process and has no input column.
        content.add(edge("ColumnDirectColumn", input + ".id", output + ".id"));
        if (typeConstant != null) {
            processes.add(sqlGuid + ".type");
            content.add(process(sqlGuid + ".type", typeConstant, sql));
            content.add(edge("ProcessOutputColumn", sqlGuid + ".type", output + ".type"));
        }
        // The process list is copied into a new list for the JSONArray.
        content.add(entity("Sql", new JSONObject().fluentPut("guid", sqlGuid).fluentPut("outputTableGuid", output)
                .fluentPut("content", sql).fluentPut("dialect", "POSTGRESQL")
                .fluentPut("processGuids", new JSONArray(new ArrayList<>(processes)))
                .fluentPut("inputTableGuids", new JSONArray(List.of(input)))));
        content.add(edge("TaskHaveSql", TASK, sqlGuid));
        // One SqlContainProcess edge per collected process: one for s3, two for s1 and s2.
        processes.forEach(process -> content.add(edge("SqlContainProcess", sqlGuid, process)));
        // Table-level edges mirror the column-level ones: input to SQL, SQL to output, and input
        // directly to output.
        content.add(edge("TableDirectInputSql", input, sqlGuid));
        content.add(edge("SqlOutputTable", sqlGuid, output));
        content.add(edge("TableDirectTable", input, output));
    }

    private boolean send(List<JSONObject> content) {
        // nanoTime is added to the uuid so two messages sent in one run still get distinct uuids.
        JSONObject message = new JSONObject().fluentPut("uuid", "crop-" + RUN + "-" + System.nanoTime())
                .fluentPut("taskType", "database").fluentPut("taskName", "pg_" + RUN).fluentPut("tenantId", TENANT)
                .fluentPut("startTime", System.currentTimeMillis()).fluentPut("content", new JSONArray(new ArrayList<>(content)));
        AtomicBoolean acknowledged = new AtomicBoolean();
        // Acknowledgment has a single acknowledge method, so a lambda records whether the handler
        // called it.
        Acknowledgment acknowledgment = () -> acknowledged.set(true);
        // kafka_acknowledgment is the header Spring Kafka uses for the acknowledgment. The flag is
        // read right after accept returns, so only an acknowledgment made during accept counts.
        graphServiceMessageConsumer.collectMetaHandle().accept(MessageBuilder.withPayload(message.toJSONString())
                .setHeader("kafka_acknowledgment", acknowledgment).build());
        return acknowledged.get();
    }

    private static JSONObject table(String guid, String name, String... columnNames) {
        JSONArray columns = new JSONArray();
        // Positions are 1-based: for t01, id gets 1 and type gets 2.
        for (int i = 0; i < columnNames.length; i++) {
            columns.add(new JSONObject().fluentPut("guid", guid + "." + columnNames[i]).fluentPut("name", columnNames[i])
                    .fluentPut("dataType", "varchar").fluentPut("position", i + 1));
        }
        JSONObject table = entity("Table", new JSONObject().fluentPut("guid", guid).fluentPut("name", name)
                .fluentPut("type", "TABLE").fluentPut("databaseGuid", DB).fluentPut("databaseSchemaGuid", SCHEMA)
                .fluentPut("columns", columns));
        // This flag sits on the outer envelope beside isCompleteData, not inside data.
        table.put("isChildrenCompleteData", true);
        return table;
    }

    private static JSONObject process(String guid, String expression, String sql) {
        return entity("Process", new JSONObject().fluentPut("guid", guid).fluentPut("sql", sql)
                .fluentPut("expression", expression));
    }

    private static JSONObject entity(String typeCode, JSONObject data) {
        // Mutates the caller's data object by adding collectStartTime. Entities carry erType 0,
        // while edges built below carry erType 1.
        data.put("collectStartTime", System.currentTimeMillis());
        return new JSONObject().fluentPut("typeCode", typeCode).fluentPut("erType", 0).fluentPut("isCompleteData", true)
                .fluentPut("operateType", "update").fluentPut("data", data);
    }

    private static JSONObject edge(String typeCode, String src, String dst) {
        return new JSONObject().fluentPut("typeCode", typeCode).fluentPut("erType", 1).fluentPut("isCompleteData", true)
                .fluentPut("operateType", "update").fluentPut("data", new JSONObject().fluentPut("srcGuid", src)
                        .fluentPut("dstGuid", dst).fluentPut("collectStartTime", System.currentTimeMillis()));
    }
}
