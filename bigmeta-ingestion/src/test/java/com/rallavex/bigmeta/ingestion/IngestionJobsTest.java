/*
 * These tests drive the Spring-wired ingestion services against a local Airflow HTTP server, plus
 * PostgreSQL, Redis and Kafka. The server is started in the static block so its OS-assigned port
 * exists when the DynamicPropertySource points airflow.end-point at it. createHiveDatasource goes
 * through createDatasource, which saves the row and deploys its pipeline. runStates and dagRuns
 * then read a DAG's runs back over the Airflow REST API with basic auth. Every test builds its
 * names from RUN, so its DAGs, rows and locks differ from those left by earlier runs.
 */
package com.rallavex.bigmeta.ingestion;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.biz.model.datasource.ConnectionConfig;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.common.util.HttpUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.SampleDataDO;
import com.rallavex.bigmeta.dao.facade.ingestion.IngestionPipelineDao;
import com.rallavex.bigmeta.ingestion.apis.PipelineService;
import com.rallavex.bigmeta.ingestion.datasource.dto.DatasourceDTO;
import com.rallavex.bigmeta.ingestion.datasource.dto.IntegrationConfigDTO;
import com.rallavex.bigmeta.ingestion.datasource.dto.IntegrationScheduleDTO;
import com.rallavex.bigmeta.ingestion.datasource.service.DatasourceService;
import com.rallavex.bigmeta.ingestion.schedule.ScheduledTasks;
import com.rallavex.bigmeta.service.SampleDataService;
import com.rallavex.bigmeta.stubs.airflow.AirflowServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.AfterAll;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The ingestion jobs against the Airflow stand-in (started here on a free port), PostgreSQL, Redis
 * and Kafka: a Hive datasource with a sample collection deploys its pipeline, which is triggered,
 * paused and removed; immediate ingestion of a column; connection validation; the re-sample scan.
 */
@SpringBootTest
class IngestionJobsTest {

    /**
     * Tenant for every datasource, sample row and lock here. Resample DAG ids are prefixed with
     * it, e.g. "8008_" + column + "_resample".
     */
    private static final long TENANT = 8008L;

    /**
     * The current millisecond count in base 36. A 13-digit count becomes 8 characters, so the
     * names built from it stay short but differ per run.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    /**
     * Started once for the whole class. Port 0 lets the OS pick a free port, which is read back
     * through getAddress().getPort().
     */
    private static final HttpServer AIRFLOW;

    static {
        try {
            // dagRuns authenticates with admin:admin, matching the last two arguments here.
            AIRFLOW = AirflowServer.start(0, "bigmeta", "bigmeta-test-secret", "admin", "admin");
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so the IOException is
            // wrapped. Class initialization then fails and no test in the class runs.
            throw new IllegalStateException(e);
        }
    }

    @Resource
    DatasourceService datasourceService;
    @Resource
    PipelineService pipelineService;
    @Resource
    IngestionPipelineDao ingestionPipelineDao;
    @Resource
    SampleDataService sampleDataService;
    @Resource
    ScheduledTasks scheduledTasks;
    @Resource
    RedissonClient redissonClient;

    @DynamicPropertySource
    static void airflow(DynamicPropertyRegistry registry) {
        // The supplier is read when the context resolves the property, by which time the static
        // block has bound the port.
        registry.add("airflow.end-point", () -> "http://127.0.0.1:" + AIRFLOW.getAddress().getPort() + "/");
    }

    @AfterAll
    static void stopAirflow() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        AIRFLOW.stop(0);
    }

    @Test
    void datasourcePipelineIsDeployedTriggeredPausedAndRemoved() {
        DatasourceDTO datasource = createHiveDatasource("orders_" + RUN);
        String pipeline = datasource.getPipelineName();
        assertEquals(datasource.getGuid(), datasourceService.getDatasourceByGuid(datasource.getGuid(), pipeline, TENANT).getGuid());
        // Expected SAMPLE because the datasource enables sample, which
        // ProcessorConfig.getIngestionType ranks above every other processor.
        assertEquals("SAMPLE", ingestionPipelineDao.queryByPipelineName(pipeline).getIngestionType());
        // A freshly deployed DAG has no runs until something triggers it.
        assertEquals(List.of(), runStates(pipeline));

        pipelineService.triggerDagRun(pipeline);
        // One trigger adds exactly one run, which the server reports as running.
        assertEquals(List.of("running"), runStates(pipeline));

        pipelineService.pausePipeline(pipeline, true);
        // Pausing is recorded on the stored pipeline row as status 1.
        assertEquals(1, ingestionPipelineDao.queryByPipelineName(pipeline).getStatus());
        pipelineService.triggerDagRun(pipeline);
        // A paused DAG still accepts a trigger, but the new run stays queued behind the running
        // one.
        assertEquals(List.of("running", "queued"), runStates(pipeline));

        pipelineService.removePipeline(pipeline);
        // Once the pipeline is removed, triggering its DAG raises BigMetaException.
        assertThrows(BigMetaException.class, () -> pipelineService.triggerDagRun(pipeline));
    }

    @Test
    void immediateIngestionRunsTheSamplePipelineForAColumnNotYetSampled() {
        String name = "items_" + RUN;
        createHiveDatasource(name);
        // A column guid under the datasource just created:
        // database.<name>.sales.public.items.price.
        String column = "database." + name + ".sales.public.items.price";
        pipelineService.immediateIngestion(column, GuidUtils.DbEntityTypeEnum.COLUMN, TENANT, 1L);
        // Immediate ingestion deploys a DAG named tenant_column_resample and triggers it once.
        assertEquals(List.of("running"), runStates(TENANT + "_" + column + "_resample"));
        // while another deploy of the pipeline holds its lock, this one fails and nothing runs
        RLock lock = redissonClient.getLock(TENANT + "_" + column + "_resample" + TENANT);
        // The lock is taken on a pool thread, not the test thread. Redisson locks are reentrant
        // per thread, so the test thread's own call would otherwise re-enter it. The 30-second
        // lease bounds how long it is held if unlocking is skipped.
        CompletableFuture.runAsync(() -> lock.lock(30, TimeUnit.SECONDS)).join();
        try {
            assertThrows(BigMetaException.class, () -> pipelineService.immediateIngestion(column, GuidUtils.DbEntityTypeEnum.COLUMN, TENANT, 1L));
        } finally {
            // forceUnlock releases the lock regardless of owner, which is needed because the pool
            // thread, not this one, holds it.
            lock.forceUnlock();
        }
        // The refused call added no run, so the DAG still has its single run.
        assertEquals(List.of("running"), runStates(TENANT + "_" + column + "_resample"));

        String sampled = "database." + name + ".sales.public.items.qty";
        sampleDataService.save(sampleData(sampled, 1L, 0));
        // This column already has a sample row at version 1, so no resample DAG is made for it.
        // Asking Airflow for its runs therefore returns HttpUtils.FAILED_RESPONSE.
        pipelineService.immediateIngestion(sampled, GuidUtils.DbEntityTypeEnum.COLUMN, TENANT, 1L);
        assertTrue(dagRuns(TENANT + "_" + sampled + "_resample").startsWith(HttpUtils.FAILED_RESPONSE));
    }

    @Test
    void connectionIsValidOnlyWhenItsAddressAnswers() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            // Binding port 0 and closing the socket yields a port that nothing listens on
            // afterwards.
            closedPort = socket.getLocalPort();
        }
        // The Airflow server's port accepts connections, so validation passes even though no Hive
        // server answers there.
        pipelineService.testConnection(hiveConnection(AIRFLOW.getAddress().getPort()));
        assertThrows(BigMetaException.class, () -> pipelineService.testConnection(hiveConnection(closedPort)));
    }

    @Test
    void resampleScanSendsUnsentSampleRowsAndMarksThemSent() {
        String column = "database.scan_" + RUN + ".sales.public.items.price";
        // Status 1 marks the row as still to be sent. The scan is expected to set it to 0 (checked
        // below).
        SampleDataDO row = sampleData(column, 3L, 1);
        sampleDataService.save(row);
        Properties props = new Properties();
        // The test expects a Kafka broker on the default local port.
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, "127.0.0.1:9092");
        props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props)) {
            // the first metadata request has the broker create the topic
            List<TopicPartition> partitions = List.of();
            // Up to 20 metadata requests, stopping as soon as the topic reports partitions.
            for (int i = 0; i < 20 && partitions.isEmpty(); i++) {
                partitions = consumer.partitionsFor("bigmeta-sample-data-topic").stream()
                        .map(p -> new TopicPartition(p.topic(), p.partition())).collect(Collectors.toList());
            }
            consumer.assign(partitions);
            // seekToEnd is lazy; calling position on each partition resolves it now, so only
            // messages sent after this point are read.
            consumer.seekToEnd(partitions);
            partitions.forEach(consumer::position);

            // Runs the scheduled job directly rather than waiting for its timer.
            scheduledTasks.scanSampleData();

            assertEquals(0, sampleDataService.getById(row.getId()).getStatus());
            JSONObject message = null;
            // Polls for up to about 30 seconds, keeping only the message for this run's column,
            // since the topic may carry others.
            for (int i = 0; i < 30 && message == null; i++) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofSeconds(1))) {
                    JSONObject sent = JSON.parseObject(record.value());
                    if (column.equals(sent.getJSONObject("content").getString("columnGuid"))) {
                        message = sent;
                    }
                }
            }
            assertTrue(message != null && message.getString("uuid") != null);
            assertEquals(TENANT, message.getLongValue("tenantId"));
            // columnVersion carries the row's version, 3, as given to sampleData.
            assertEquals(3, message.getJSONObject("content").getIntValue("columnVersion"));
        }
    }

    /**
     * Sample on and schema off, since ProcessorConfig rejects both together. createDatasource
     * writes guid and pipelineName into this same DTO, so the caller reads them from the returned
     * object. The pipeline name follows generatePipelineName, e.g. "8008_orders_<RUN>_sample_"
     * plus a timestamp.
     */
    private DatasourceDTO createHiveDatasource(String name) {
        IntegrationConfigDTO config = new IntegrationConfigDTO();
        config.setSchemaEnable(false);
        config.setSampleEnable(true);
        config.setLineageEnable(false);
        config.setSourceConfig(Map.of("type", "DatabaseMetadata"));
        IntegrationScheduleDTO schedule = new IntegrationScheduleDTO();
        schedule.setCron("0 0 * * *");
        schedule.setScheduleType("CRON");
        DatasourceDTO datasource = new DatasourceDTO();
        datasource.setName(name);
        datasource.setType("hive");
        datasource.setConnectionArgs(Map.of("type", "Hive", "hostPort", "127.0.0.1:10000", "username", "hive"));
        datasource.setIntegrationConfig(config);
        datasource.setIntegrationSchedule(schedule);
        assertTrue(datasourceService.createDatasource(datasource, TENANT));
        return datasource;
    }

    /**
     * Builds an unsaved sample row for TENANT; save assigns the id later read by getById.
     */
    private static SampleDataDO sampleData(String column, long version, int status) {
        SampleDataDO row = new SampleDataDO();
        row.setTenantId(TENANT);
        row.setColumnGuid(column);
        row.setColumnVersion(version);
        row.setStatus(status);
        return row;
    }

    private static ConnectionConfig hiveConnection(int port) {
        // The address sits under serviceConnection.config, the same nesting the workflow render
        // uses for a source connection.
        return ConnectionConfig.builder().type("Hive").serviceName("hive_" + RUN)
                .serviceConnection(Map.of("config", Map.of("type", "Hive", "hostPort", "127.0.0.1:" + port))).build();
    }

    /**
     * The DAG's runs as AirflowHealthIndicator reads them.
     */
    private static String dagRuns(String dagId) {
        // Returns the raw response body, so a request for an unknown DAG yields the
        // failed-response text rather than JSON.
        return HttpUtils.builder()
                .url("http://127.0.0.1:" + AIRFLOW.getAddress().getPort() + "/api/v1/dags/" + dagId + "/dagRuns")
                .addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()))
                .get().sync();
    }

    private static List<String> runStates(String dagId) {
        // The state of each run, in the order the server lists them under "dag_runs".
        return JSON.parseObject(dagRuns(dagId)).getJSONArray("dag_runs").stream()
                .map(run -> ((JSONObject) run).getString("state")).collect(Collectors.toList());
    }
}
