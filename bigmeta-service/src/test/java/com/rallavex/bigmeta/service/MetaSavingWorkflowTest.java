/*
 * Builds collected-metadata messages as fastjson objects, pushes them synchronously through the
 * collect consumer, and checks the results in two stores: rows of bigmeta_entity_column read with
 * plain JDBC, and graph vertices and edges read through the mappers and graph services. The
 * builders nest: message is the envelope around a content array of entities (entity, and its
 * helpers database, schema, table and column) and edges (edge). The one test sends three messages
 * in order, and the second and third only make sense against what the first stored.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseVertexDO;
import com.rallavex.bigmeta.dao.mapper.graph.ColumnGraphMapper;
import com.rallavex.bigmeta.dao.mapper.graph.TableGraphMapper;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.service.graph.ColumnGraphService;
import com.rallavex.bigmeta.service.graph.SqlGraphService;
import com.rallavex.bigmeta.service.graph.TableGraphService;
import com.rallavex.bigmeta.service.graph.TaskGraphService;
import com.rallavex.bigmeta.service.listener.GraphServiceMessageConsumer;
import com.rallavex.bigmeta.service.strategy.typeprocess.TypeProcessContainer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.messaging.support.MessageBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A collected metadata message (database, schema, two tables with columns, a task with one SQL and
 * its column process, and the lineage edges between them) goes through the collectMetaHandle
 * consumer into PostgreSQL and the graph; the graph services then answer the lineage and the
 * task / SQL / table walks. A re-send with a changed column updates both stores, and deleting the
 * source table cascades to its columns and lineage.
 */
@SpringBootTest
class MetaSavingWorkflowTest {

    /**
     * Tenant id put into every message envelope; liveColumns and queryBaseVertexDO filter by the
     * same value, so changing it in one place only would make those lookups find nothing.
     */
    private static final long TENANT = 12345L;

    /**
     * Base-36 text of the class-load time in milliseconds (a value of 36 would give "10"), built
     * into every guid so a run does not collide with rows and vertices left by earlier runs, since
     * nothing here cleans them up.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    /**
     * Guids nest by dotted suffix: database, then schema, then table. column() appends ".name" to
     * a table guid, which is why the assertions can name ORDERS + ".amount" directly.
     */
    private static final String DB = "database.pg_" + RUN + ".sales";
    private static final String SCHEMA = DB + ".public";
    private static final String ORDERS = SCHEMA + ".orders";
    private static final String SUMMARY = SCHEMA + ".order_sum";
    /**
     * The task lives under its own "task." prefix, and the SQL and the process guids extend it in
     * turn.
     */
    private static final String TASK = "task.airflow_" + RUN + ".daily";
    private static final String SQL = TASK + ".s1";
    private static final String PROCESS = SQL + ".total";

    @Resource
    GraphServiceMessageConsumer graphServiceMessageConsumer;
    @Resource
    TableGraphService tableGraphService;
    @Resource
    ColumnGraphService columnGraphService;
    @Resource
    TaskGraphService taskGraphService;
    @Resource
    SqlGraphService sqlGraphService;
    /**
     * The mappers read vertices by id straight from the graph, so existence and removal are
     * checked without going through the services' traversals.
     */
    @Resource
    ColumnGraphMapper columnGraphMapper;
    @Resource
    TableGraphMapper tableGraphMapper;
    @Resource
    JdbcTemplate jdbcTemplate;

    @Test
    void savesMetadataAndLineageThenUpdatesAndCascadesDelete() {
        // First phase: every entity and all eight edges, with orders.amount typed decimal(10,2).
        // send is true only if the consumer acknowledged the message.
        assertTrue(send(fullMessage("decimal(10,2)")));

        // Only orders' two columns, id and amount, carry this table_guid; summary's columns are
        // counted under their own guid.
        assertEquals(2, liveColumns(ORDERS).size());
        assertEquals("decimal(10,2)", liveColumns(ORDERS).get(ORDERS + ".amount"));
        assertNotNull(tableGraphMapper.selectById(ORDERS));
        assertNotNull(columnGraphMapper.selectById(ORDERS + ".amount"));

        // The TableDirectTable edge from orders to summary answers both directions: OUTPUT from
        // orders and INPUT from summary.
        assertEquals(List.of(SUMMARY), tableGraphService.traverseTableDirectList(List.of(ORDERS), DirectionEnum.OUTPUT));
        assertEquals(List.of(ORDERS), tableGraphService.traverseTableDirectList(List.of(SUMMARY), DirectionEnum.INPUT));
        // The process is reached from the column through the ColumnInputProcess edge in the
        // message.
        assertEquals(List.of(PROCESS), columnGraphService.traverseProcessGuidList(List.of(ORDERS + ".amount"), DirectionEnum.OUTPUT));
        assertEquals(List.of(SQL), taskGraphService.listSqlGuid(TASK));
        // SqlOutputTable gives a single guid, not a list; TableDirectInputSql makes orders the
        // SQL's one input.
        assertEquals(SUMMARY, sqlGraphService.traverseOutputTableGuid(SQL));
        assertEquals(List.of(ORDERS), sqlGraphService.traverseDirectTableGuid(SQL));
        assertEquals(List.of(TASK), tableGraphService.traverseTableTaskList(SUMMARY));

        // the same table sent again with another column type
        assertTrue(send(message(database(), schema(), table(ORDERS, "orders", column(ORDERS, "id", "bigint", 1),
                column(ORDERS, "amount", "decimal(18,4)", 2)))));
        // Second phase: the re-send carries only database, schema and orders, with no edges. The
        // live row must show the new type, so the existing row was updated, not duplicated or left
        // as it was.
        assertEquals("decimal(18,4)", liveColumns(ORDERS).get(ORDERS + ".amount"));
        // Reads the Column vertex back from the graph by tenant and guid, to show the type change
        // reached the graph as well as PostgreSQL.
        BaseVertexDO amount = TypeProcessContainer.queryBaseVertexDO(TENANT, "Column", ORDERS + ".amount");
        assertEquals("decimal(18,4)", amount.getJson().get("dataType").asText());

        // deleting the source table removes its columns and its lineage
        JSONObject delete = entity("Table", new JSONObject().fluentPut("guid", ORDERS));
        // entity() always sets operateType to "update"; it is overwritten here, and the data
        // carries only the table guid.
        delete.put("operateType", "delete");
        assertTrue(send(message(delete)));
        // liveColumns skips rows with is_deleted set, so this empty result covers both removed and
        // soft-deleted columns.
        assertTrue(liveColumns(ORDERS).isEmpty());
        assertNull(tableGraphMapper.selectById(ORDERS));
        assertNull(columnGraphMapper.selectById(ORDERS + ".amount"));
        assertTrue(tableGraphService.traverseTableDirectList(List.of(SUMMARY), DirectionEnum.INPUT).isEmpty());
        assertFalse(liveColumns(SUMMARY).isEmpty());
    }

    /**
     * Maps each live column guid of the table to its data_type. The HashMap keeps no order, so
     * callers use size and get. A guid found twice would keep only the last row's type.
     */
    private Map<String, String> liveColumns(String tableGuid) {
        Map<String, String> result = new java.util.HashMap<>();
        // The void lambda is a RowCallbackHandler; JdbcTemplate calls it once per row and advances
        // the result set itself.
        jdbcTemplate.query("select guid, data_type from bigmeta_entity_column where tenant_id = ? and table_guid = ? and is_deleted = 0",
                rs -> {
                    result.put(rs.getString(1), rs.getString(2));
                }, TENANT, tableGuid);
        return result;
    }

    /**
     * Hands the JSON text to the consumer as a Spring message, with an Acknowledgment under the
     * header name spring-kafka uses for manual acks. The flag is read right after accept returns,
     * so an acknowledgment made later, on another thread, counts as false. An exception thrown out
     * of accept fails the test.
     */
    private boolean send(JSONObject message) {
        AtomicBoolean acknowledged = new AtomicBoolean();
        Acknowledgment acknowledgment = () -> acknowledged.set(true);
        graphServiceMessageConsumer.collectMetaHandle().accept(MessageBuilder.withPayload(message.toJSONString())
                .setHeader("kafka_acknowledgment", acknowledgment).build());
        return acknowledged.get();
    }

    /**
     * Seven entities and eight edges. amountType sets only orders.amount. The column guids in the
     * edges are built the same way column() builds them, so ORDERS + ".amount" and SUMMARY +
     * ".total" match the nested columns.
     */
    private JSONObject fullMessage(String amountType) {
        return message(database(), schema(),
                table(ORDERS, "orders", column(ORDERS, "id", "bigint", 1), column(ORDERS, "amount", amountType, 2)),
                table(SUMMARY, "order_sum", column(SUMMARY, "id", "bigint", 1), column(SUMMARY, "total", "decimal(18,2)", 2)),
                entity("Task", new JSONObject().fluentPut("guid", TASK).fluentPut("name", "daily")),
                entity("Sql", new JSONObject().fluentPut("guid", SQL).fluentPut("outputTableGuid", SUMMARY)
                        .fluentPut("content", "insert into order_sum select id, sum(amount) from orders group by id")),
                entity("Process", new JSONObject().fluentPut("guid", PROCESS).fluentPut("sql", "sum(amount)")
                        .fluentPut("expression", "sum(orders.amount)").fluentPut("functions", "sum")),
                edge("TaskHaveSql", TASK, SQL),
                edge("SqlContainProcess", SQL, PROCESS),
                edge("TableDirectTable", ORDERS, SUMMARY),
                edge("TableDirectInputSql", ORDERS, SQL),
                edge("SqlOutputTable", SQL, SUMMARY),
                edge("ColumnDirectColumn", ORDERS + ".amount", SUMMARY + ".total"),
                edge("ColumnInputProcess", ORDERS + ".amount", PROCESS),
                edge("ProcessOutputColumn", PROCESS, SUMMARY + ".total"));
    }

    /**
     * The uuid adds nanoTime, so two sends in one run carry different uuids. Content keeps the
     * argument order, and the cast turns the varargs into the List<Object> the JSONArray
     * constructor takes.
     */
    private static JSONObject message(JSONObject... content) {
        JSONObject message = new JSONObject();
        message.put("uuid", "test-" + RUN + "-" + System.nanoTime());
        message.put("taskType", "database");
        message.put("taskName", "pg_" + RUN);
        message.put("tenantId", TENANT);
        message.put("startTime", System.currentTimeMillis());
        message.put("content", new JSONArray(List.of((Object[]) content)));
        return message;
    }

    /**
     * The database entity names its datasource type and a datasource guid scoped to this run.
     */
    private static JSONObject database() {
        return entity("Database", new JSONObject().fluentPut("guid", DB).fluentPut("name", "sales")
                .fluentPut("datasourceType", "POSTGRESQL").fluentPut("datasourceGuid", "datasource.pg_" + RUN));
    }

    /**
     * The schema points back to its database through databaseGuid.
     */
    private static JSONObject schema() {
        return entity("DatabaseSchema", new JSONObject().fluentPut("guid", SCHEMA).fluentPut("name", "public")
                .fluentPut("databaseGuid", DB));
    }

    /**
     * Columns travel nested inside the table's data, not as entities of their own. The table names
     * both its database and its schema guid.
     */
    private static JSONObject table(String guid, String name, JSONObject... columns) {
        JSONObject table = entity("Table", new JSONObject().fluentPut("guid", guid).fluentPut("name", name)
                .fluentPut("type", "TABLE").fluentPut("databaseGuid", DB).fluentPut("databaseSchemaGuid", SCHEMA)
                .fluentPut("columns", new JSONArray(List.of((Object[]) columns))));
        // Set on the wrapper next to isCompleteData, not inside data.
        table.put("isChildrenCompleteData", true);
        return table;
    }

    /**
     * The guid is the table guid plus ".name", for example ORDERS + ".amount". Positions are
     * passed from 1 here.
     */
    private static JSONObject column(String tableGuid, String name, String dataType, int position) {
        return new JSONObject().fluentPut("guid", tableGuid + "." + name).fluentPut("name", name)
                .fluentPut("dataType", dataType).fluentPut("position", position);
    }

    /**
     * Adds collectStartTime to the caller's data object in place, then wraps it. erType 0 marks an
     * entity, against 1 for edges.
     */
    private static JSONObject entity(String typeCode, JSONObject data) {
        data.put("collectStartTime", System.currentTimeMillis());
        return new JSONObject().fluentPut("typeCode", typeCode).fluentPut("erType", 0).fluentPut("isCompleteData", true)
                .fluentPut("operateType", "update").fluentPut("data", data);
    }

    /**
     * An edge's data holds just the source guid, the target guid and its own collectStartTime.
     */
    private static JSONObject edge(String typeCode, String src, String dst) {
        return new JSONObject().fluentPut("typeCode", typeCode).fluentPut("erType", 1).fluentPut("isCompleteData", true)
                .fluentPut("operateType", "update").fluentPut("data", new JSONObject().fluentPut("srcGuid", src)
                        .fluentPut("dstGuid", dst).fluentPut("collectStartTime", System.currentTimeMillis()));
    }
}
