/*
 * Renders one shared parameter set through WorkflowConfigRender.from for a database type ("hive")
 * and a message type ("kafka"). Each test then reads values back from fixed JSON paths in the
 * result. Each sink, Redis and server value is distinct, so a misplaced value shows up at the
 * wrong path.
 */
package com.rallavex.bigmeta.ingestion.apis;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.ingestion.model.ProcessorConfig;
import com.rallavex.bigmeta.ingestion.model.SinkConnectionConfig;
import com.rallavex.bigmeta.ingestion.model.SinkMqConfig;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Both workflow templates render one JSON object carrying the values given to the render.
 */
class WorkflowConfigRenderTest {

    /**
     * Returns the builder rather than a built object, so each test can override a field such as
     * lineageProcessParams or sourceConfig before build. ProcessorConfig leaves schema unset, so
     * it renders as false.
     */
    private static WorkflowRenderParams.WorkflowRenderParamsBuilder params(String type, Map<String, Object> connection) {
        return WorkflowRenderParams.builder()
                .type(type)
                .serviceName("orders")
                .serviceConnectionConfig(connection)
                .sourceConfig(Map.of("type", "DatabaseMetadata"))
                .processorConfig(ProcessorConfig.builder().sample(true).lineage(true).build())
                .sinkConnectionConfig(SinkConnectionConfig.builder().hostPort("127.0.0.1:5432").username("postgres")
                        .password("pw").database("bigmeta").build())
                .sinkMqConfig(SinkMqConfig.builder().brokers("127.0.0.1:9092").schemaTopic("schema-t")
                        .sampleTopic("sample-t").connectionArguments("{\"acks\":\"all\"}").build())
                .serviceHostPort("127.0.0.1:8080")
                .lineageJvmArgs(Map.of("redis_port", 6379))
                .redisConfig(Map.of("host", "127.0.0.1"));
    }

    @Test
    void databaseTemplateRendersTheGivenValues() {
        JSONObject workflow = WorkflowConfigRender.from("hive").generate(
                params("hive", Map.of("hostPort", "127.0.0.1:10000")).lineageProcessParams("{\"depth\":2}").build(), 7L);

        JSONObject source = workflow.getJSONObject("source");
        assertEquals("hive", source.getString("type"));
        assertEquals("orders", source.getString("serviceName"));
        assertEquals("127.0.0.1:10000", source.getJSONObject("serviceConnection").getJSONObject("config").getString("hostPort"));
        // The sourceConfig map is nested under a "config" key rather than placed directly.
        assertEquals("DatabaseMetadata", source.getJSONObject("sourceConfig").getJSONObject("config").getString("type"));
        JSONObject processor = workflow.getJSONObject("processor");
        assertTrue(processor.getBoolean("sample"));
        assertFalse(processor.getBoolean("schema"));
        // Lineage renders as an object holding enable, jvmArgs and processParams. The
        // processParams string "{\"depth\":2}" is parsed into JSON.
        assertTrue(processor.getJSONObject("lineage").getBoolean("enable"));
        assertEquals(6379, processor.getJSONObject("lineage").getJSONObject("jvmArgs").getIntValue("redis_port"));
        assertEquals(2, processor.getJSONObject("lineage").getJSONObject("processParams").getIntValue("depth"));
        assertEquals("bigmeta", workflow.getJSONObject("sink").getJSONObject("postgres").getString("database"));
        assertEquals("all", workflow.getJSONObject("sink").getJSONObject("kafka").getJSONObject("connectionArguments").getString("acks"));
        // No result topic was given to SinkMqConfig, so the field renders as null.
        assertNull(workflow.getJSONObject("sink").getJSONObject("kafka").getString("resultTopic"));
        assertEquals("127.0.0.1", workflow.getJSONObject("redis").getString("host"));
        assertEquals("127.0.0.1:8080", workflow.getJSONObject("workflowConfig").getJSONObject("bigMetaServerConfig").getString("hostPort"));
    }

    @Test
    void messageTemplateRendersTheGivenValues() {
        JSONObject workflow = WorkflowConfigRender.from("kafka").generate(
                params("kafka", Map.of("bootstrapServers", "127.0.0.1:9092")).sourceConfig(null).build(), 7L);

        JSONObject source = workflow.getJSONObject("source");
        assertEquals("kafka", source.getString("type"));
        assertEquals("127.0.0.1:9092", source.getJSONObject("serviceConnection").getJSONObject("config").getString("bootstrapServers"));
        // A null sourceConfig still yields an empty config object, not a missing key.
        assertTrue(source.getJSONObject("sourceConfig").getJSONObject("config").isEmpty());
        assertTrue(workflow.getJSONObject("processor").getBoolean("sample"));
        assertEquals("sample-t", workflow.getJSONObject("sink").getJSONObject("kafka").getString("sampleTopic"));
        assertEquals("127.0.0.1:5432", workflow.getJSONObject("sink").getJSONObject("postgres").getString("hostPort"));
    }
}
