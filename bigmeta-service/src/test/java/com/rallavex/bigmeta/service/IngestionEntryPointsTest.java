/*
 * Both tests work under tenant 12345 with GUIDs built from SCHEMA. Each judges success by counting
 * non-deleted rows in bigmeta_entity_table. The first stores a result row and calls the consumer
 * function directly, so it needs no broker. The second registers a pipeline, puts its channel in
 * Redis and saves an INIT row on that channel. It then waits for the workers to move the row to
 * the backup table, and its finally block undoes the pipeline setup.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.graphservice.IngestionDataDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.ResultDataDO;
import com.rallavex.bigmeta.service.handle.IngestionDataHandle;
import com.rallavex.bigmeta.service.listener.ResultServiceMessageConsumer;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.redisson.codec.JsonJacksonCodec;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.messaging.support.MessageBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The two other ways collected metadata arrives: result uuids on collectResultHandle, whose stored
 * result rows are saved, and a bigmeta_ingestion_data row in INIT that the ingestion workers pick up
 * from its pipeline channel, save and move to the backup table.
 */
@SpringBootTest
class IngestionEntryPointsTest {

    private static final long TENANT = 12345L;

    /**
     * Computed once when the class loads and shared by both tests, so their GUIDs differ from
     * those of earlier runs.
     */
    private static final String SCHEMA = "database.entry_" + Long.toString(System.currentTimeMillis(), 36) + ".dw.public";

    @Resource
    ResultServiceMessageConsumer resultServiceMessageConsumer;
    @Resource
    ResultDataService resultDataService;
    @Resource
    IngestionDataService ingestionDataService;
    @Resource
    IngestionDataHandle ingestionDataHandle;
    @Resource
    RedissonClient redissonClient;
    @Resource
    JdbcTemplate jdbcTemplate;
    @Resource
    ObjectMapper objectMapper;

    @Test
    void resultUuidsAreLoadedAndSaved() throws Exception {
        String tableGuid = SCHEMA + ".from_result";
        ResultDataDO resultDataDO = new ResultDataDO();
        resultDataDO.setTenantId(TENANT);
        resultDataDO.setUuid("result-" + SCHEMA);
        resultDataDO.setTypeCode("Table");
        resultDataDO.setErType("0");
        // The stored content is a JSON array of entity data objects, and the object here names the
        // table that the test expects.
        resultDataDO.setContent(objectMapper.readValue("[{\"guid\":\"" + tableGuid + "\",\"name\":\"from_result\"}]", ArrayNode.class));
        resultDataService.save(resultDataDO);

        // Follows ResultDataMessage: content lists the uuid of the stored result row to load.
        String message = "{\"uuid\":\"batch-1\",\"tenantId\":" + TENANT + ",\"content\":[\"" + resultDataDO.getUuid() + "\"]}";
        // A no-op acknowledgment, placed under the header the consumer reads, lets its acknowledge
        // call succeed without Kafka.
        Acknowledgment acknowledgment = () -> { };
        resultServiceMessageConsumer.collectResultHandle().accept(MessageBuilder.withPayload(message)
                .setHeader("kafka_acknowledgment", acknowledgment).build());

        // No polling follows, so the save must be done by the time accept returns.
        assertEquals(1, tables(tableGuid));
    }

    @Test
    void initIngestionDataIsPickedUpByTheWorkers() throws Exception {
        String pipelineName = "pipeline_" + SCHEMA;
        String tableGuid = SCHEMA + ".from_pipeline";
        // The pipeline row is inserted with status 0, and the finally block sets it to 1
        // afterwards.
        jdbcTemplate.update("insert into bigmeta_ingestion_pipeline (tenant_id, pipeline_name, status, ingestion_type) values (?, ?, 0, 'LINEAGE')",
                TENANT, pipelineName);
        // The channel set key comes from ALL_CHANNEL_KEY and the pipeline name. Channel 3 must
        // match the channel of the row saved below, or no worker takes it.
        redissonClient.getSet(String.format(IngestionDataHandle.ALL_CHANNEL_KEY, pipelineName), JsonJacksonCodec.INSTANCE).add(3);
        try {
            JSONObject msg = new JSONObject();
            msg.put("uuid", "ingest-1");
            msg.put("tenantId", TENANT);
            // an item without isSuccess is skipped, not the whole record
            msg.put("content", "[{\"errorCode\":\"E1\",\"errorMessage\":\"skip\"},{\"isSuccess\":true,\"content\":[{\"typeCode\":\"Table\",\"erType\":0,\"isCompleteData\":false,"
                    + "\"operateType\":\"update\",\"data\":{\"guid\":\"" + tableGuid + "\",\"name\":\"from_pipeline\"}}]}]");
            IngestionDataDO ingestionDataDO = new IngestionDataDO();
            ingestionDataDO.setTenantId(TENANT);
            // The task name ties the row to the pipeline registered above.
            ingestionDataDO.setTaskName(pipelineName);
            ingestionDataDO.setChannel(3);
            ingestionDataDO.setMsgType("NORMAL");
            ingestionDataDO.setStatus("INIT");
            ingestionDataDO.setMsg(msg);
            ingestionDataService.save(ingestionDataDO);

            // Makes the workers load the new pipeline now instead of at their next refresh.
            ingestionDataHandle.refreshPipeline();
            String status = null;
            // Polls the backup table by the row's id for up to 90 seconds. The query gives null
            // while no backup row exists.
            for (int i = 0; i < 90 && status == null; i++) {
                TimeUnit.SECONDS.sleep(1);
                status = jdbcTemplate.query("select status from bigmeta_ingestion_data_bak where id = ?",
                        rs -> rs.next() ? rs.getString(1) : null, ingestionDataDO.getId());
            }
            assertEquals("SUCCESS", status);
            // After the move, the original row is gone from bigmeta_ingestion_data.
            assertTrue(ingestionDataService.getById(ingestionDataDO.getId()) == null);
            // The first content item lacks isSuccess and is skipped, and the table from the second
            // item is still saved.
            assertEquals(1, tables(tableGuid));
        } finally {
            // Runs even when an assertion fails, so the pipeline and its channel set do not
            // outlive the test.
            jdbcTemplate.update("update bigmeta_ingestion_pipeline set status = 1 where pipeline_name = ?", pipelineName);
            redissonClient.getSet(String.format(IngestionDataHandle.ALL_CHANNEL_KEY, pipelineName)).delete();
        }
    }

    /**
     * Counts only rows of TENANT that are not deleted, so 1 means the entity was saved once and is
     * live.
     */
    private int tables(String guid) {
        return jdbcTemplate.queryForObject("select count(*) from bigmeta_entity_table where tenant_id = ? and guid = ? and is_deleted = 0",
                Integer.class, TENANT, guid);
    }
}
