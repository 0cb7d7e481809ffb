/*
 * The properties bind only the collectMetaHandle function to a test topic, with consumer group
 * bigmeta-test and manual acknowledgment. The test sends one JSON message describing a Table with
 * a GUID unique to this run. It then polls the entity table once a second until the row appears or
 * a minute passes.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.service.listener.GraphMessageProducer;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * One round trip over the real Kafka broker (127.0.0.1:9092): a metadata message sent with the
 * program's producer reaches the bound collectMetaHandle consumer, which saves it and acknowledges.
 */
@SpringBootTest(properties = {
        "spring.cloud.function.definition=collectMetaHandle",
        "spring.cloud.stream.bindings.collectMetaHandle-in-0.destination=" + CollectMetaKafkaTest.TOPIC,
        "spring.cloud.stream.bindings.collectMetaHandle-in-0.group=bigmeta-test",
        "spring.cloud.stream.kafka.binder.brokers=127.0.0.1:9092",
        "spring.cloud.stream.kafka.default.consumer.ack-mode=manual"})
class CollectMetaKafkaTest {

    // Package-visible and constant so that the @SpringBootTest property string can use it.
    static final String TOPIC = "bigmeta-schema-topic-test";

    private static final long TENANT = 12345L;

    @Resource
    GraphMessageProducer graphMessageProducer;
    @Resource
    JdbcTemplate jdbcTemplate;

    @Test
    void consumesMetadataMessageFromKafka() throws Exception {
        // Millis in base 36 make the GUID unique to this run, so rows left by earlier runs cannot
        // satisfy the count.
        String tableGuid = "database.kafka_" + Long.toString(System.currentTimeMillis(), 36) + ".dw.public.orders";
        // The JSON follows MetaSaveRequest: a header plus one content entry whose data object
        // holds the table's guid and name.
        String message = "{\"uuid\":\"kafka-test\",\"tenantId\":" + TENANT + ",\"startTime\":" + System.currentTimeMillis()
                + ",\"content\":[{\"typeCode\":\"Table\",\"erType\":0,\"isCompleteData\":false,\"operateType\":\"update\","
                + "\"data\":{\"guid\":\"" + tableGuid + "\",\"name\":\"orders\"}}]}";
        graphMessageProducer.sendMessage(TOPIC, message);

        int rows = 0;
        // Consumption is asynchronous, so the loop polls up to 60 times and stops at the first
        // non-zero count.
        for (int i = 0; i < 60 && rows == 0; i++) {
            TimeUnit.SECONDS.sleep(1);
            rows = jdbcTemplate.queryForObject("select count(*) from bigmeta_entity_table where tenant_id = ? and guid = ?",
                    Integer.class, TENANT, tableGuid);
        }
        // Exactly one row. A repeated save of the same GUID would fail here.
        assertEquals(1, rows);
    }
}
