/*
 * Seeds the data the mining jobs start from by calling the same entry points the program uses, all
 * under one tenant. collect builds a collect message of database, schema, table and edge records
 * and feeds it to the collectMetaHandle consumer, then requires that it was acknowledged. sample
 * reads the collected column's version, stores sample rows for it and returns the scanner's
 * message; configure and removeTestConfigs save or delete configs and send the matching ADD or
 * DELETE change message. A column must be collected before sample or column can find it.
 */
package com.rallavex.bigmeta.mining;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTagsDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.SampleDataDO;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationModel;
import com.rallavex.bigmeta.mining.classification.loader.DataClassificationChangeHandler;
import com.rallavex.bigmeta.mining.service.ClassificationConfigService;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.EntityTagsService;
import com.rallavex.bigmeta.service.SampleDataService;
import com.rallavex.bigmeta.service.listener.GraphServiceMessageConsumer;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;
import com.rallavex.bigmeta.service.req.EntityTagsRequest;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Component;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Puts the data the mining jobs start from in place the way the program does: collected tables,
 * columns and column lineage through the collectMetaHandle consumer, sampled values as sample rows,
 * classification configs through the config service and its change message.
 */
@Component
public class MiningTestData {

    /**
     * Tenant for every row and message these helpers write or read.
     */
    static final long TENANT = 12345L;

    /**
     * Code prefix of test configs; removeTestConfigs matches it with LIKE prefix%.
     */
    static final String CODE_PREFIX = "mining_test_";

    @Resource
    GraphServiceMessageConsumer graphServiceMessageConsumer;
    @Resource
    EntityColumnService entityColumnService;
    @Resource
    SampleDataService sampleDataService;
    @Resource
    EntityTagsService entityTagsService;
    @Resource
    ClassificationConfigService classificationConfigService;
    @Resource
    DataClassificationChangeHandler dataClassificationChangeHandler;
    @Resource
    JdbcTemplate jdbcTemplate;

    /**
     * Collects one table with the given columns (name:dataType[:caliber functions]) and the
     * ColumnDirectColumn edges given as "srcGuid>dstGuid".
     */
    void collect(String tableGuid, List<String> columns, String... columnEdges) {
        // The schema and database guids are the table guid with one and two trailing dot segments
        // removed, e.g. "a.b.c.d.t" gives schema "a.b.c.d" and database "a.b.c".
        String schema = tableGuid.substring(0, tableGuid.lastIndexOf('.'));
        String db = schema.substring(0, schema.lastIndexOf('.'));
        JSONArray columnArray = new JSONArray();
        for (int i = 0; i < columns.size(); i++) {
            // A spec such as "amount:decimal:sum,max" gives name amount, type decimal and
            // caliberFunction ["sum","max"]; positions count from 1 in list order.
            String[] column = columns.get(i).split(":");
            JSONObject data = new JSONObject().fluentPut("guid", tableGuid + "." + column[0]).fluentPut("name", column[0])
                    .fluentPut("dataType", column[1]).fluentPut("position", i + 1);
            if (column.length > 2) {
                data.put("caliberFunction", List.of(column[2].split(",")));
            }
            columnArray.add(data);
        }
        JSONArray content = new JSONArray();
        // The database record's name is the last segment of its guid, e.g. "crm", and its
        // datasource guid is "datasource." plus the database guid.
        content.add(entity("Database", new JSONObject().fluentPut("guid", db).fluentPut("name", db.substring(db.lastIndexOf('.') + 1))
                .fluentPut("datasourceType", "POSTGRESQL").fluentPut("datasourceGuid", "datasource." + db)));
        // The schema record always gets the name "public", whatever the guid holds.
        content.add(entity("DatabaseSchema", new JSONObject().fluentPut("guid", schema).fluentPut("name", "public")
                .fluentPut("databaseGuid", db)));
        JSONObject table = entity("Table", new JSONObject().fluentPut("guid", tableGuid)
                .fluentPut("name", tableGuid.substring(tableGuid.lastIndexOf('.') + 1)).fluentPut("type", "TABLE")
                .fluentPut("databaseGuid", db).fluentPut("databaseSchemaGuid", schema).fluentPut("columns", columnArray));
        table.put("isChildrenCompleteData", true);
        content.add(table);
        // Each "src>dst" string becomes a ColumnDirectColumn record with erType 1, where entity
        // records use erType 0.
        for (String columnEdge : columnEdges) {
            String[] ends = columnEdge.split(">");
            content.add(new JSONObject().fluentPut("typeCode", "ColumnDirectColumn").fluentPut("erType", 1)
                    .fluentPut("isCompleteData", true).fluentPut("operateType", "update")
                    .fluentPut("data", new JSONObject().fluentPut("srcGuid", ends[0]).fluentPut("dstGuid", ends[1])
                            .fluentPut("collectStartTime", System.currentTimeMillis())));
        }
        JSONObject message = new JSONObject();
        message.put("uuid", "mining-test-" + System.nanoTime());
        message.put("taskType", "database");
        message.put("taskName", db);
        message.put("tenantId", TENANT);
        message.put("startTime", System.currentTimeMillis());
        message.put("content", content);
        // The acknowledgment only flips a flag, passed under the header the consumer takes it
        // from.
        AtomicBoolean acknowledged = new AtomicBoolean();
        Acknowledgment acknowledgment = () -> acknowledged.set(true);
        graphServiceMessageConsumer.collectMetaHandle().accept(MessageBuilder.withPayload(message.toJSONString())
                .setHeader("kafka_acknowledgment", acknowledgment).build());
        // The consumer runs in this thread, so an unset flag means it returned without
        // acknowledging and the test fails here.
        assertTrue(acknowledged.get());
    }

    /**
     * Looks a column up by guid under the test tenant; sample and the chain tests take its version
     * from here.
     */
    EntityColumnDO column(String guid) {
        EntityColumnRequest request = new EntityColumnRequest();
        request.setGuid(guid);
        request.setTenantId(TENANT);
        return entityColumnService.selectEntityColumn(request);
    }

    /**
     * Stores sampled values of the column's current version and returns the message the sample
     * scanner sends for them on the sample data topic.
     */
    String sample(String columnGuid, String... values) {
        // The column must already be collected, since its version is read here and stored on the
        // sample row.
        EntityColumnDO column = column(columnGuid);
        ArrayNode content = JsonNodeFactory.instance.arrayNode();
        for (String value : values) {
            content.add(value);
        }
        SampleDataDO sampleData = new SampleDataDO();
        sampleData.setTenantId(TENANT);
        sampleData.setColumnGuid(columnGuid);
        sampleData.setColumnVersion(column.getVersion());
        sampleData.setContent(content);
        sampleData.setStatus(1);
        sampleDataService.save(sampleData);
        JSONObject message = new JSONObject();
        message.put("uuid", "mining-test-" + System.nanoTime());
        message.put("tenantId", TENANT);
        // The message names the column and its version, which the chain uses to load these sample
        // rows.
        message.put("content", new JSONObject().fluentPut("columnGuid", columnGuid).fluentPut("columnVersion", column.getVersion()));
        return message.toJSONString();
    }

    /**
     * Saves the config and hands its change message to the handler the change topic feeds.
     */
    void configure(DataClassificationModel model) {
        // The tenant is set before insert; the id the insert returns identifies the config in the
        // ADD change message.
        model.setTenantId(TENANT);
        Long id = classificationConfigService.insert(model);
        dataClassificationChangeHandler.handler(List.of(JSON.toJSONString(new JSONObject().fluentPut("id", id)
                .fluentPut("eventType", "ADD"))), false);
    }

    /**
     * Deletes the configs earlier test runs left behind, so only this run's configs classify.
     */
    void removeTestConfigs() {
        // For each live config whose code starts with the prefix, the row callback deletes it by
        // code and tenant, then sends a DELETE change message carrying its id.
        jdbcTemplate.query("select id, code from bigmeta_data_classification_config where code like ? and is_deleted = false",
                rs -> {
                    classificationConfigService.deleteById(rs.getString("code"), TENANT);
                    dataClassificationChangeHandler.handler(List.of(JSON.toJSONString(new JSONObject()
                            .fluentPut("id", rs.getLong("id")).fluentPut("eventType", "DELETE"))), false);
                }, CODE_PREFIX + "%");
    }

    /**
     * Collects the classification codes stored for a guid into a set, so a code tagged more than
     * once appears once.
     */
    Set<String> tags(String guid) {
        EntityTagsRequest request = new EntityTagsRequest();
        request.setGuid(guid);
        request.setTenantId(TENANT);
        return entityTagsService.selectEntityTagsList(request).stream().map(EntityTagsDO::getClassificationCode)
                .collect(Collectors.toSet());
    }

    /**
     * Wraps data as an entity record with erType 0, stamping collectStartTime into the passed
     * object itself.
     */
    private static JSONObject entity(String typeCode, JSONObject data) {
        data.put("collectStartTime", System.currentTimeMillis());
        return new JSONObject().fluentPut("typeCode", typeCode).fluentPut("erType", 0).fluentPut("isCompleteData", true)
                .fluentPut("operateType", "update").fluentPut("data", data);
    }
}
