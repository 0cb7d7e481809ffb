/*
 * Saves one two-step lineage graph once before all tests. It holds a database, schema, three
 * tables with tmp_orders typed TEMP_TABLE, a task, two SQLs, two processes, and edges at column,
 * process, SQL and table level. Each test then reads that shared graph through a different
 * manager: caliber compression, caliber query, process analysis, asset cards, guid-prefix search
 * and change-affect analysis. One test also writes its own ingestion data through the older
 * SQL-parse path and checks the resulting table and column lineage. All guids hang off DB and TASK
 * and carry the run suffix, so a run never reads another run's rows.
 */
package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.assetaffectanalyse.AlterOperateType;
import com.rallavex.bigmeta.assetaffectanalyse.AssetAffectAnalyseResult;
import com.rallavex.bigmeta.biz.assetaffectanalyse.manager.AssetAffectAnalyseManager;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.manager.dto.CaliberCompressContext;
import com.rallavex.bigmeta.biz.manager.dto.ProcessExpressionDTO;
import com.rallavex.bigmeta.biz.model.entity.TableAssetModel;
import com.rallavex.bigmeta.biz.model.entity.TaskAssetModel;
import com.rallavex.bigmeta.SqlParseResultUtil;
import com.rallavex.bigmeta.dao.dataobj.graphservice.IngestionDataDO;
import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.lineage.column.ColumnId;
import com.rallavex.bigmeta.lineage.table.TableId;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.cmd.AssetAlterAffectAnalyseByPagingCmd;
import com.rallavex.bigmeta.service.IngestionDataService;
import com.rallavex.bigmeta.service.dto.SearchDTO;
import com.rallavex.bigmeta.service.handle.IngestionDataHandle;
import com.rallavex.bigmeta.service.listener.GraphServiceMessageConsumer;
import com.rallavex.bigmeta.service.res.EntityRelationResponse;
import com.rallavex.bigmeta.service.res.EntityResponse;
import com.rallavex.bigmeta.service.res.VertexRelationResponse;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.messaging.support.MessageBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A two-step lineage saved through the collected-metadata workflow: orders.amount feeds the temp
 * table tmp_orders through one SQL, tmp_orders feeds order_sum through a second. The caliber of
 * order_sum.total is compressed through the temp table down to the physical column, the process
 * analysis of that column reports the compressed expression with its task, order_sum's card and the
 * SQL behind it are shown, a guid prefix finds the tables, and a change of orders (or orders.amount) affects order_sum behind the
 * temp table.
 */
@SpringBootTest
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class LineageJobsTest {

    private static final long TENANT = 12345L;

    /**
     * Base-36 milliseconds that make every guid unique to this run.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    private static final String DB = "database.pg_" + RUN + ".sales";
    private static final String SCHEMA = DB + ".public";
    private static final String ORDERS = SCHEMA + ".orders";
    private static final String TMP = SCHEMA + ".tmp_orders";
    private static final String SUMMARY = SCHEMA + ".order_sum";
    private static final String TASK = "task.airflow_" + RUN + ".daily";
    /**
     * Guids chain by suffix: SQL1 is TASK + ".s1" and P1 is SQL1 + ".amt", so P2 ends in
     * ".s2.total".
     */
    private static final String SQL1 = TASK + ".s1";
    private static final String SQL2 = TASK + ".s2";
    private static final String P1 = SQL1 + ".amt";
    private static final String P2 = SQL2 + ".total";

    @Resource
    GraphServiceMessageConsumer graphServiceMessageConsumer;
    @Resource
    LineageManager lineageManager;
    @Resource
    ProcessManager processManager;
    @Resource
    AssetAffectAnalyseManager assetAffectAnalyseManager;
    @Resource
    EntityAssetManager entityAssetManager;
    @Resource
    SearchManager searchManager;
    @Resource
    LineageEntityManager lineageEntityManager;
    @Resource
    IngestionDataService ingestionDataService;
    @Resource
    IngestionDataHandle ingestionDataHandle;

    /**
     * The PER_CLASS lifecycle lets this non-static method use the injected beans and run once, so
     * every test reads the same saved graph.
     */
    @BeforeAll
    void saveTwoStepLineage() {
        // Fails setup unless the consumer acknowledged the message while handling it.
        assertTrue(send(message(
                entity("Database", new JSONObject().fluentPut("guid", DB).fluentPut("name", "sales")
                        .fluentPut("datasourceType", "POSTGRESQL").fluentPut("datasourceGuid", "datasource.pg_" + RUN)),
                entity("DatabaseSchema", new JSONObject().fluentPut("guid", SCHEMA).fluentPut("name", "public")
                        .fluentPut("databaseGuid", DB)),
                table(ORDERS, "orders", "TABLE", "amount"),
                table(TMP, "tmp_orders", "TEMP_TABLE", "amt"),
                table(SUMMARY, "order_sum", "TABLE", "total"),
                entity("Task", new JSONObject().fluentPut("guid", TASK).fluentPut("name", "daily").fluentPut("id", "daily")),
                sql(SQL1, TMP, "insert into tmp_orders select id, amount * 100 from orders"),
                sql(SQL2, SUMMARY, "insert into order_sum select id, sum(amt) from tmp_orders group by id"),
                process(P1, "orders.amount * 100"),
                process(P2, "sum(tmp_orders.amt)"),
                edge("TaskHaveSql", TASK, SQL1), edge("TaskHaveSql", TASK, SQL2),
                edge("SqlContainProcess", SQL1, P1), edge("SqlContainProcess", SQL2, P2),
                edge("ColumnInputProcess", ORDERS + ".amount", P1), edge("ProcessOutputColumn", P1, TMP + ".amt"),
                edge("ColumnInputProcess", TMP + ".amt", P2), edge("ProcessOutputColumn", P2, SUMMARY + ".total"),
                edge("TableDirectInputSql", ORDERS, SQL1), edge("SqlOutputTable", SQL1, TMP),
                edge("TableDirectInputSql", TMP, SQL2), edge("SqlOutputTable", SQL2, SUMMARY),
                edge("TableDirectTable", ORDERS, TMP), edge("TableDirectTable", TMP, SUMMARY),
                edge("ColumnDirectColumn", ORDERS + ".amount", TMP + ".amt"),
                edge("ColumnDirectColumn", TMP + ".amt", SUMMARY + ".total"))));
    }

    @Test
    void compressesCaliberThroughTempTable() {
        String compressed = lineageManager.buildCompressCaliberExpressionFromColumnGuid(SUMMARY + ".total",
                new CaliberCompressContext(lineageManager, TENANT));
        // sum(tmp_orders.amt) has its temp column replaced by P1's expression, giving
        // sum(orders.amount * 100). Lowercasing ignores case in the output.
        assertEquals("sum(orders.amount * 100)", compressed.toLowerCase());
        // the temp column itself compresses to its own process, a physical column to its short name
        assertEquals("orders.amount * 100", lineageManager.buildCompressCaliberExpressionFromColumnGuid(TMP + ".amt",
                new CaliberCompressContext(lineageManager, TENANT)).toLowerCase());
        // No lowercasing here: the physical column must come back exactly as schema, table and
        // column.
        assertEquals("public.orders.amount", lineageManager.buildCompressCaliberExpressionFromColumnGuid(ORDERS + ".amount",
                new CaliberCompressContext(lineageManager, TENANT)));
    }

    @Test
    void answersTheCaliberOfAColumnWithItsInputs() {
        // The caliber of order_sum.total is P2 alone, with one relation from its input column
        // tmp_orders.amt.
        EntityRelationResponse calibers = lineageEntityManager.queryCalibers(SUMMARY + ".total", TENANT);
        assertEquals(List.of(P2), calibers.getEntities().stream().map(EntityResponse::getGuid).collect(Collectors.toList()));
        assertEquals(List.of(TMP + ".amt->" + SUMMARY + ".total"), calibers.getRelationResponses().stream()
                .map(relation -> relation.getSrcGuid() + "->" + relation.getDstGuid()).collect(Collectors.toList()));
    }

    /**
     * The older parse call's impact lineage, delivered as ingestion data, is followed by the table and
     * column lineage of the Lineage* model.
     */
    @Test
    void savesTheOlderParseCallsImpactLineage() {
        // The script JSON gives the SQL text, the context database and the column lists of both
        // tables. The SQL selects amount into the table whose columns are id and amt.
        String script = "{\"sqlScript\":\"insert into public.tmp_orders select id, amount from public.orders\",\"contextDb\":\"sales\","
                + "\"preMetadata\":{\"public.orders\":[\"id\",\"amount\"],\"public.tmp_orders\":[\"id\",\"amt\"]}}";
        IngestionDataDO ingestionData = new IngestionDataDO();
        ingestionData.setTenantId(TENANT);
        ingestionData.setTaskName("old_" + RUN);
        ingestionData.setChannel(0);
        ingestionData.setMsgType("NORMAL");
        ingestionData.setStatus("INIT");
        // The content is the entity data produced by SqlParseResultUtil for the pg_ + RUN source
        // in the POSTGRESQL dialect.
        ingestionData.setMsg(new JSONObject().fluentPut("uuid", "old-" + RUN).fluentPut("tenantId", TENANT)
                .fluentPut("content", SqlParseResultUtil.parseSqlToEntityData(List.of(script), "pg_" + RUN, "POSTGRESQL")));
        // The id read after save is handed to processIngestionData, whose success list must hold
        // exactly that id.
        ingestionDataService.save(ingestionData);
        assertEquals(List.of(ingestionData.getId()), ingestionDataHandle.processIngestionData(List.of(ingestionData.getId()))
                .getSuccessIdList());

        // One level of input lineage for tmp_orders must be exactly the single edge from orders.
        assertEquals(List.of(ORDERS + "->" + TMP), relations(lineageManager.queryLineageTable(TMP, 1, "INPUT", null, TENANT)
                .getVertexRelationList()));
        // One level of direct output lineage from orders.amount, limited to tmp_orders, must be
        // exactly the edge to amt.
        assertEquals(List.of(ORDERS + ".amount->" + TMP + ".amt"), relations(lineageManager.queryLineageColumn(ORDERS + ".amount",
                List.of(TMP), 1, "OUTPUT", "DIRECT", TENANT).getVertexRelationList()));
    }

    /**
     * Turns relations into "src->dst" strings, so comparisons against a List depend on order.
     */
    private static List<String> relations(List<VertexRelationResponse> relations) {
        return relations.stream().map(relation -> relation.getSrcGuid() + "->" + relation.getDstGuid()).collect(Collectors.toList());
    }

    @Test
    void analysesProcessOfColumn() {
        List<ProcessExpressionDTO> processes = processManager.queryProcessExpressionDTOByColumnGuid(TENANT,
                SUMMARY + ".total", "TABLE");
        assertEquals(1, processes.size());
        ProcessExpressionDTO process = processes.get(0);
        assertEquals(P2, process.getProcessGuid());
        assertEquals(TASK, process.getTaskGuid());
        assertEquals("daily", process.getTaskName());
        // Process analysis reports the compressed expression, not P2's raw sum(tmp_orders.amt).
        assertEquals("sum(orders.amount * 100)", process.getExpression().toLowerCase());
        // P2 is expected to be classed as SIMPLE.
        assertEquals("SIMPLE", process.getProcessType());
    }

    @Test
    void showsTableCardAndSqlBehindAssets() {
        TableAssetModel summary = entityAssetManager.queryEntityTable(SUMMARY, TENANT);
        assertEquals("order_sum", summary.getName());
        assertEquals(List.of(TASK), summary.getTasks().stream().map(TaskAssetModel::getTaskGuid).collect(Collectors.toList()));
        // The table's input SQL comes back as SQL2's content with a trailing semicolon.
        assertEquals("insert into order_sum select id, sum(amt) from tmp_orders group by id;",
                entityAssetManager.queryTableInputSql(SUMMARY));
        // The column's input SQL is P2's sql field, which process() sets to the expression, plus a
        // semicolon.
        assertEquals("sum(tmp_orders.amt);", entityAssetManager.queryColumnSql(SUMMARY + ".total", DirectionEnum.INPUT));
        // a column card finds the datasource type through its database, as the table card does
        assertNotNull(summary.getDatasourceType());
        // The column card's datasource type must equal the table card's, which is checked to be
        // present.
        assertEquals(summary.getDatasourceType(), entityAssetManager.queryEntityColumn(SUMMARY + ".total", TENANT).getDatasourceType());
    }

    @Test
    void searchesTablesByGuidPrefix() {
        // The prefix SCHEMA + ".order" matches orders and order_sum but not tmp_orders. A Set
        // makes the result order irrelevant.
        List<SearchDTO> hits = searchManager.doSearchTask(SCHEMA + ".order", TENANT);
        assertEquals(Set.of(ORDERS, SUMMARY), hits.stream().map(SearchDTO::getGuid).collect(Collectors.toSet()));
    }

    @Test
    void changeAffectsAssetsBehindTempTable() {
        // A change of orders reaches only order_sum; tmp_orders is not listed. order_sum has
        // nothing downstream, so it affects nothing.
        assertEquals(List.of(SUMMARY), affected(new TableId(ORDERS)));
        assertEquals(List.of(SUMMARY + ".total"), affected(new ColumnId(ORDERS + ".amount")));
        assertTrue(affected(new TableId(SUMMARY)).isEmpty());
    }

    private List<String> affected(AssetId assetId) {
        AssetAlterAffectAnalyseByPagingCmd cmd = new AssetAlterAffectAnalyseByPagingCmd();
        cmd.setAssetId(assetId);
        cmd.setAlterOperateType(AlterOperateType.SCHEMA_ALTER);
        // Depth 3 covers the two hops from orders through tmp_orders to order_sum. The two numbers
        // passed with cmd are the paging arguments.
        cmd.setAnalyseDepth(3);
        AssetAffectAnalyseResult result = assetAffectAnalyseManager.alterAnalyseOfPaging(cmd, 10, 1);
        // Each affected asset is reduced to its guid string for comparison.
        return result.getAffectedAssets().stream().map(asset -> asset.getAffectedAssetId().getId()).collect(Collectors.toList());
    }

    private boolean send(JSONObject message) {
        AtomicBoolean acknowledged = new AtomicBoolean();
        Acknowledgment acknowledgment = () -> acknowledged.set(true);
        graphServiceMessageConsumer.collectMetaHandle().accept(MessageBuilder.withPayload(message.toJSONString())
                .setHeader("kafka_acknowledgment", acknowledgment).build());
        return acknowledged.get();
    }

    private static JSONObject message(JSONObject... content) {
        return new JSONObject().fluentPut("uuid", "biz-" + RUN + "-" + System.nanoTime()).fluentPut("taskType", "database")
                .fluentPut("taskName", "pg_" + RUN).fluentPut("tenantId", TENANT)
                .fluentPut("startTime", System.currentTimeMillis()).fluentPut("content", new JSONArray(List.of((Object[]) content)));
    }

    private static JSONObject table(String guid, String name, String type, String valueColumn) {
        // Every table gets id as bigint at position 1 and its value column as decimal(18,2) at
        // position 2.
        JSONArray columns = new JSONArray(List.of(column(guid, "id", "bigint", 1), column(guid, valueColumn, "decimal(18,2)", 2)));
        JSONObject table = entity("Table", new JSONObject().fluentPut("guid", guid).fluentPut("name", name)
                .fluentPut("type", type).fluentPut("databaseGuid", DB).fluentPut("databaseSchemaGuid", SCHEMA)
                .fluentPut("columns", columns));
        table.put("isChildrenCompleteData", true);
        return table;
    }

    private static JSONObject column(String tableGuid, String name, String dataType, int position) {
        return new JSONObject().fluentPut("guid", tableGuid + "." + name).fluentPut("name", name)
                .fluentPut("dataType", dataType).fluentPut("position", position);
    }

    private static JSONObject sql(String guid, String outputTable, String content) {
        return entity("Sql", new JSONObject().fluentPut("guid", guid).fluentPut("outputTableGuid", outputTable)
                .fluentPut("content", content));
    }

    private static JSONObject process(String guid, String expression) {
        // The expression is stored as both sql and expression.
        return entity("Process", new JSONObject().fluentPut("guid", guid).fluentPut("sql", expression)
                .fluentPut("expression", expression));
    }

    private static JSONObject entity(String typeCode, JSONObject data) {
        // Mutates the caller's data object. Entities carry erType 0, while edges carry erType 1.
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
