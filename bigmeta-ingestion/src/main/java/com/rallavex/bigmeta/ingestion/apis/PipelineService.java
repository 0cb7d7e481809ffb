/*
 * Builds, deploys and records data-ingestion pipelines, and drives their runs.
 * deployIngestionPipeline merges the request with injected sink, Kafka and Redis settings, renders
 * a workflow config with WorkflowConfigRender, wraps it in an IngestionPipeline with Airflow
 * scheduling settings, deploys it through PipelineManager and then saves it through
 * IngestionPipelineDao. immediateIngestion reloads a saved sample pipeline for one datasource,
 * drops its schedule, narrows its filters to the parts of a column guid and hands it to
 * PipelineManager for a single run. The remaining public methods check the pipeline name where
 * they do so and delegate to PipelineManager; every builder reads the same injected configuration
 * fields.
 */
package com.rallavex.bigmeta.ingestion.apis;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.biz.model.datasource.ConnectionConfig;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.SampleDataDO;
import com.rallavex.bigmeta.dao.dataobj.ingestion.IngestionPipelineDO;
import com.rallavex.bigmeta.dao.facade.ingestion.IngestionPipelineDao;
import com.rallavex.bigmeta.ingestion.datasource.dto.DatasourceDTO;
import com.rallavex.bigmeta.ingestion.datasource.dto.IntegrationConfigDTO;
import com.rallavex.bigmeta.ingestion.datasource.manager.DatasourceManager;
import com.rallavex.bigmeta.ingestion.enums.PipelineType;
import com.rallavex.bigmeta.ingestion.model.IngestionPipeline;
import com.rallavex.bigmeta.ingestion.model.ProcessorConfig;
import com.rallavex.bigmeta.ingestion.model.SinkConnectionConfig;
import com.rallavex.bigmeta.ingestion.model.SinkMqConfig;
import com.rallavex.bigmeta.service.SampleDataService;
import com.rallavex.bigmeta.service.req.SampleDataRequest;

import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class PipelineService {
    /**
     * Ingestion type used to look up the stored pipeline in immediateIngestion; it is passed in
     * the same argument position where saveIngestionPipeline passes
     * processorConfig.getIngestionType(), so only pipelines saved with that type are found.
     */
    private static final String SAMPLE = "sample";

    private PipelineManager pipelineManager;

    private IngestionPipelineDao ingestionPipelineDao;

    private DatasourceManager datasourceManager;

    private SampleDataService sampleDataService;

    /**
     * The sink database is the application's own datasource; this URL is parsed by JdbcUrlAnalyst
     * into the hostPort and database entries used by the sink builder.
     */
    @Value("${spring.datasource.url}")
    private String sinkPostgresUrl;

    @Value("${spring.datasource.username}")
    private String sinkPostgreUsername;

    @Value("${spring.datasource.password}")
    private String sinkPostgrePassword;

    @Value("${airflow.sink.kafka.brokers}")
    private String kafkaBrokers;

    @Value("${airflow.sink.kafka.schema-topic}")
    private String schemaTopic;

    @Value("${airflow.sink.kafka.sample-topic}")
    private String sampleTopic;

    @Value("${airflow.sink.kafka.result-topic}")
    private String resultTopic;

    @Value("${airflow.sink.kafka.data-status-topic}")
    private String dataStatusTopic;

    @Value("${airflow.sink.kafka.schema-filter-topic}")
    private String schemaFilterTopic;

    @Value("${airflow.sink.kafka.connectionArguments}")
    private String connectionArguments;

    @Value("${airflow.bigMeta-server-connection}")
    private String bigMetaServerHostPort;

    @Value("${airflow.api-version}")
    private String apiVersion;

    @Value("${airflow.config.retries}")
    private Integer retries;

    @Value("${airflow.config.retry-delay}")
    private Integer retryDelay;

    @Value("${airflow.config.max-active-runs}")
    private Integer maxActiveRuns;

    @Value("${airflow.config.workflow-timeout}")
    private Integer workflowTimeout;

    @Value("${airflow.processor.lineage-jvm-args.redis_host}")
    private String redisHost;

    @Value("${airflow.processor.lineage-jvm-args.redis_port}")
    private Integer redisPort;

    @Value("${airflow.processor.lineage-jvm-args.redis_database}")
    private Integer redisDatabase;

    @Value("${airflow.processor.lineage-jvm-args.redis_password}")
    private String redisPassword;

    @Value("${airflow.processor.lineage-jvm-args.redis_key_timeout}")
    private Integer redisKeyTimeOut;

    @Value("${airflow.processor.lineage-jvm-args.meta_fetcher_case_sensitive}")
    private String metaFetcherCaseSensitive;

    @Value("${airflow.processor.lineageProcessParams}")
    private String lineageProcessParams;

    /**
     * The SpEL expression splits the comma-separated property into a list, so "a,b" becomes two
     * entries; the list is placed unchanged under customer_jvm_args by buildLineageJvmArgs.
     */
    @Value("#{'${airflow.processor.lineage-jvm-args.customer_jvm_args}'.split(',')}")
    private List<String> customerJvmArgs;

    /**
     * Returns whatever PipelineManager.deployPipeline returns. Deployment happens before saving,
     * so if deployment throws nothing is stored, and if saving throws the pipeline is already
     * deployed but has no stored record.
     */
    public String deployIngestionPipeline(DatasourceIngestionTO datasourceIngestionTo) {
        Long tenantId = datasourceIngestionTo.getTenantId();
        // fix type case
        String sourceServiceType = datasourceIngestionTo.getSourceServiceType().toLowerCase();
        String serviceName = datasourceIngestionTo.getServiceName();
        Map<String, Object> serviceConnectionConfig = datasourceIngestionTo.getServiceConnectionConfig();
        Map<String, Object> sourceConfig = datasourceIngestionTo.getSourceConfig();
        ProcessorConfig processorConfig = datasourceIngestionTo.getProcessorConfig();
        String scheduleInterval = datasourceIngestionTo.getScheduleInterval();
        String startDate = datasourceIngestionTo.getStartDate();
        String pipelineName = datasourceIngestionTo.getPipelineName();
        Map<String, Object> lineageParams = datasourceIngestionTo.getLineageParams();
        // Built per call because the lineage arguments carry the tenant id.
        JSONObject lineageJvmArgs = buildLineageJvmArgs(tenantId);
        JSONObject redisConfig = buildRedisConfig();
        Map<String, Object> resultConfig = datasourceIngestionTo.getResultConfig();

        // Called before any sink config, render or deployment work, so a processor config rejected
        // here leaves nothing deployed or saved.
        processorConfig.checkSchemaAndSampleCantTrueMeanWhile();
        // sink config 全局
        Map<String, String> urlAnalystResult = JdbcUrlAnalyst.getHostPort(this.sinkPostgresUrl);
        // Only the hostPort and database entries of the parsed URL are read; credentials come from
        // the separate username and password properties.
        SinkConnectionConfig sinkConnectionConfig = SinkConnectionConfig
                .builder()
                .hostPort(urlAnalystResult.get("hostPort"))
                .username(this.sinkPostgreUsername)
                .password(this.sinkPostgrePassword)
                .database(urlAnalystResult.get("database"))
                .build();
        // customSchema is filled with the schema topic as well, so both fields carry the same
        // topic name.
        SinkMqConfig sinkMqConfig = SinkMqConfig.builder()
                .brokers(kafkaBrokers)
                .schemaTopic(schemaTopic)
                .sampleTopic(sampleTopic)
                .dataStatusTopic(dataStatusTopic)
                .schemaFilterTopic(schemaFilterTopic)
                .resultTopic(resultTopic)
                .connectionArguments(connectionArguments)
                .customSchema(schemaTopic)
                .build();

        // The render is chosen from the lowercased source type, and the same render object later
        // decides the datasource type string under which the pipeline is saved.
        WorkflowConfigRender workflowConfigRender = WorkflowConfigRender.from(sourceServiceType);
        WorkflowRenderParams workflowRenderParams = WorkflowRenderParams.builder()
                .type(sourceServiceType)
                .serviceName(serviceName)
                .serviceConnectionConfig(serviceConnectionConfig)
                .sourceConfig(sourceConfig)
                .processorConfig(processorConfig)
                .sinkConnectionConfig(sinkConnectionConfig)
                .sinkMqConfig(sinkMqConfig)
                .serviceHostPort(bigMetaServerHostPort)
                .lineageParams(lineageParams)
                .lineageJvmArgs(lineageJvmArgs)
                .lineageProcessParams(lineageProcessParams)
                .resultConfig(resultConfig)
                .redisConfig(redisConfig)
                .build();

        // The tenant id is passed to generate separately, in addition to the tenant id carried
        // inside the lineage JVM arguments.
        JSONObject workflowConfig = workflowConfigRender.generate(workflowRenderParams, tenantId);
        // Priority weight 2 is fixed for every pipeline deployed through this method and is passed
        // into the Airflow config.
        IngestionPipeline ingestionPipeline = createIngestionPipeline(tenantId, workflowConfig, scheduleInterval, startDate, pipelineName, 2);
        String result = pipelineManager.deployPipeline(ingestionPipeline);
        // The ingestion type from the processor config is saved with the record;
        // immediateIngestion later finds pipelines by this value together with tenant, datasource
        // type and service name.
        saveIngestionPipeline(tenantId, workflowConfigRender, ingestionPipeline, serviceName, processorConfig.getIngestionType());
        return result;
    }

    /**
     * Uses the plain keys host, port, db and password, unlike buildLineageJvmArgs which uses
     * redis_-prefixed keys and also adds the key timeout.
     */
    private JSONObject buildRedisConfig() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("host", redisHost);
        jsonObject.put("port", redisPort);
        jsonObject.put("db", redisDatabase);
        jsonObject.put("password", redisPassword);
        return jsonObject;
    }

    private void saveIngestionPipeline(Long tenantId, WorkflowConfigRender workflowConfigRender, IngestionPipeline ingestionPipeline, String serviceName, String ingestionType) {
        String datasourceType = workflowConfigRender.name().toLowerCase(Locale.ROOT);
        String ingestionPipelineStr = JSON.toJSONString(ingestionPipeline);
        ingestionPipelineDao.save(tenantId
                , datasourceType
                , serviceName
                , JSONObject.parseObject(ingestionPipelineStr)
                , ingestionPipeline.getName()
                , ingestionType);
    }

    /**
     * Every call assigns a new random UUID, so deploying the same pipeline name twice yields two
     * different ids. Retries, retry delay, max active runs and timeout come from injected
     * properties, while schedule, start date and priority come from the caller.
     */
    private IngestionPipeline createIngestionPipeline(Long tenantId, JSONObject workflowConfig, String scheduleInterval, String startDate, String pipelineName, int priorityWeight) {
        IngestionPipeline ret = new IngestionPipeline();
        ret.setWorkflowConfig(workflowConfig);
        ret.setAirflowConfig(AirflowConfigFactory.createAirflowConfig(retries, retryDelay, maxActiveRuns, workflowTimeout, scheduleInterval, startDate, priorityWeight));
        ret.setTenantId(tenantId);
        ret.setId(UUID.randomUUID());
        ret.setName(pipelineName);
        ret.setPipelineType(PipelineType.INGESTION.getValue());
        ret.setBigMetaServerConnection(ServerConnectionFactory.createServiceConnection(bigMetaServerHostPort, apiVersion));
        return ret;
    }

    /**
     * Returns without doing anything when sample data already exists for this column and version.
     * It throws CAN_NOT_FOUND_DATASOURCE when no sample pipeline was saved for the datasource the
     * guid points to. version must be non-null, because checkColumnIngested unboxes it to long.
     */
    public void immediateIngestion(String columnGuid, GuidUtils.DbEntityTypeEnum dbEntityType, Long tenantId, Long version) {
        if (checkColumnIngested(tenantId, columnGuid, version)) {
            // 有数据直接返回
            return;
        }
        // Splits the guid into datasource type, datasource, database, schema, table and column
        // parts; the first two locate the stored pipeline, and the rest feed updateFilterPatterns.
        GuidUtils.DbGuidEntity dbGuidEntity = GuidUtils.parseGuid(columnGuid, dbEntityType);
        IngestionPipelineDO ingestionPipelineDO = ingestionPipelineDao.query(tenantId, dbGuidEntity.getDatasourceType(), dbGuidEntity.getDatasource(), SAMPLE);
        if (ingestionPipelineDO == null) {
            throw new BigMetaException(IngestionErrorCode.CAN_NOT_FOUND_DATASOURCE, String.format("%s can't find ingestionPipeline", columnGuid));
        }
        // 原 ingestionPipeline 信息
        IngestionPipeline ingestionPipeline = JSONObject.parseObject(JSON.toJSONString(ingestionPipelineDO.getIngestionPipeline()), IngestionPipeline.class);
        // The workflow config is read straight from the stored JSON rather than from the typed
        // copy; after its filters are narrowed it is set back on the typed pipeline.
        JSONObject workflowConfig = ingestionPipelineDO.getIngestionPipeline().getJSONObject("workflowConfig");
        // 去掉 scheduleInterval
        clearScheduleInterval(ingestionPipeline);
        updateFilterPatterns(workflowConfig, dbGuidEntity);
        // 重置 pipeline 信息
        ingestionPipeline.setWorkflowConfig(workflowConfig);
        // Guids of 128 characters or more are replaced by a random UUID, which is 36 characters,
        // to keep the name short. For example, tenant 7 and guid "a.b.c" give the name
        // "7_a.b.c_resample". The full guid is always kept in the description.
        String pipelineName = columnGuid.length() >= 128 ? UUID.randomUUID().toString() : columnGuid;
        ingestionPipeline.setName(String.format("%s_%s_resample", tenantId, pipelineName));
        ingestionPipeline.setDescription(columnGuid);
        pipelineManager.immediateIngestion(ingestionPipeline);
    }

    /**
     * 判断是否已经采样，有则不进行采样
     */
    private boolean checkColumnIngested(Long tenantId, String columnGuid, long version) {
        // A non-null result from the sample data service for this tenant, column guid and version
        // counts as already sampled.
        SampleDataRequest sampleDataRequest = new SampleDataRequest();
        sampleDataRequest.setColumnGuid(columnGuid);
        sampleDataRequest.setTenantId(tenantId);
        sampleDataRequest.setColumnVersion(version);
        SampleDataDO sampleDataDO = sampleDataService.selectSampleData(sampleDataRequest);
        return sampleDataDO != null;
    }

    private IngestionPipeline dealWhenPipelineJsonDoNotFound(GuidUtils.DbGuidEntity dbGuidEntity, Long tenantId) {
        String sourceGuid = String.format("%s.%s", dbGuidEntity.getDatasourceType(), dbGuidEntity.getDatasource());
        DatasourceDTO datasourceDTO = datasourceManager.getDatasourceFromListByGuid(sourceGuid, tenantId);
        if (datasourceDTO == null) {
            return null;
        }
        String type = datasourceDTO.getType();
        String name = datasourceDTO.getName();
        IntegrationConfigDTO integrationConfig = datasourceDTO.getIntegrationConfig();
        String scheduleInterval = datasourceDTO.getIntegrationSchedule().getCron();
        JSONObject lineageJvmArgs = buildLineageJvmArgs(tenantId);
        ProcessorConfig processorConfig = ProcessorConfig
                .builder()
                .sample(integrationConfig.getSampleEnable())
                .schema(integrationConfig.getSchemaEnable())
                .build();
        Map<String, String> urlAnalystResult = JdbcUrlAnalyst.getHostPort(this.sinkPostgresUrl);
        SinkConnectionConfig sinkConnectionConfig = SinkConnectionConfig
                .builder()
                .hostPort(urlAnalystResult.get("hostPort"))
                .username(this.sinkPostgreUsername)
                .password(this.sinkPostgrePassword)
                .database(urlAnalystResult.get("database"))
                .build();
        SinkMqConfig sinkMqConfig = SinkMqConfig.builder()
                .brokers(kafkaBrokers)
                .schemaTopic(schemaTopic)
                .sampleTopic(sampleTopic)
                .dataStatusTopic(dataStatusTopic)
                .schemaFilterTopic(schemaFilterTopic)
                .connectionArguments(connectionArguments)
                .build();
        WorkflowConfigRender workflowConfigRender = WorkflowConfigRender.from(datasourceDTO.getType());
        WorkflowRenderParams workflowRenderParams = WorkflowRenderParams.builder()
                .type(type)
                .serviceName(name)
                .serviceConnectionConfig(datasourceDTO.getConnectionArgs())
                .sourceConfig(integrationConfig.getSourceConfig())
                .processorConfig(processorConfig)
                .sinkConnectionConfig(sinkConnectionConfig)
                .sinkMqConfig(sinkMqConfig)
                .serviceHostPort(bigMetaServerHostPort)
                .lineageParams(integrationConfig.getLineageConfig())
                .lineageJvmArgs(lineageJvmArgs)
                .build();
        JSONObject workflowConfig = workflowConfigRender.generate(workflowRenderParams, tenantId);
        String startDate = LocalDate.now().toString();
        return createIngestionPipeline(tenantId, workflowConfig, scheduleInterval, startDate, "", 1);
    }

    /**
     * The server host and port and the tenant id are added so the lineage processor knows which
     * server and tenant to query; the Redis values mirror the injected properties, and
     * customer_jvm_args holds the split list.
     */
    private JSONObject buildLineageJvmArgs(Long tenantId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("redis_host", redisHost);
        jsonObject.put("redis_port", redisPort);
        jsonObject.put("redis_database", redisDatabase);
        jsonObject.put("redis_password", redisPassword);
        jsonObject.put("redis_key_timeout", redisKeyTimeOut);
        jsonObject.put("meta_fetcher_ip", bigMetaServerHostPort);
        jsonObject.put("meta_fetcher_tenant_id", tenantId);
        jsonObject.put("meta_fetcher_case_sensitive", metaFetcherCaseSensitive);
        jsonObject.put("customer_jvm_args", customerJvmArgs);
        return jsonObject;
    }

    /**
     * Setting the interval to null turns the reloaded pipeline into an unscheduled one. The stored
     * Airflow config must exist, otherwise this throws a NullPointerException.
     */
    private void clearScheduleInterval(IngestionPipeline ingestionPipeline) {
        ingestionPipeline.getAirflowConfig().setScheduleInterval(null);
    }

    /**
     * Expects workflowConfig to contain source, then sourceConfig, then config, each as a
     * JSONObject; a missing level causes a NullPointerException and another type causes a
     * ClassCastException. Each non-blank guid part replaces that filter with a single include,
     * while blank parts leave the stored filter unchanged.
     */
    private void updateFilterPatterns(JSONObject workflowConfig, GuidUtils.DbGuidEntity dbGuidEntity) {
        JSONObject source = (JSONObject) workflowConfig.get("source");
        JSONObject sourceConfig = (JSONObject) source.get("sourceConfig");
        JSONObject config = (JSONObject) sourceConfig.get("config");

        // columnFilterPattern
        if (StringUtils.isNotBlank(dbGuidEntity.getColumn())) {
            JSONObject columnFilterPattern = new JSONObject();
            JSONArray columnFilterPatternIncludes = new JSONArray();
            columnFilterPatternIncludes.add(dbGuidEntity.getColumn());
            columnFilterPattern.put("includes", columnFilterPatternIncludes);
            config.put("columnFilterPattern", columnFilterPattern);
        }
        if (StringUtils.isNotBlank(dbGuidEntity.getTable())) {
            JSONArray tableFilterPatternIncludes = new JSONArray();
            JSONObject tableFilterPattern = new JSONObject();
            tableFilterPatternIncludes.add(dbGuidEntity.getTable());
            tableFilterPattern.put("includes", tableFilterPatternIncludes);
            config.put("tableFilterPattern", tableFilterPattern);
        }
        if (StringUtils.isNotBlank(dbGuidEntity.getDatabase())) {
            JSONArray databaseFilterPatternIncludes = new JSONArray();
            JSONObject databaseFilterPattern = new JSONObject();
            databaseFilterPatternIncludes.add(dbGuidEntity.getDatabase());
            databaseFilterPattern.put("includes", databaseFilterPatternIncludes);
            config.put("databaseFilterPattern", databaseFilterPattern);
        }
        // Schema is a collection, so all of its entries are copied into the includes array rather
        // than a single value.
        if (!CollectionUtils.isEmpty(dbGuidEntity.getSchema())) {
            JSONArray schemaFilterPatternIncludes = new JSONArray();
            JSONObject schemaFilterPattern = new JSONObject();
            schemaFilterPatternIncludes.addAll(dbGuidEntity.getSchema());
            schemaFilterPattern.put("includes", schemaFilterPatternIncludes);
            config.put("schemaFilterPattern", schemaFilterPattern);
        }

        // The nested objects were edited in place; these puts write the same references back into
        // their parents.
        sourceConfig.put("config", config);
        source.put("sourceConfig", sourceConfig);
        workflowConfig.put("source", source);
    }

    /**
     * Rejects a null or empty name with PARAMS_CHECK_ERROR_1 before the manager is called.
     */
    public void triggerDagRun(String pipelineName) {
        Checker.checkNotEmpty(pipelineName, SystemErrorCode.PARAMS_CHECK_ERROR_1," pipelineName can not be empty");
        pipelineManager.triggerDagRun(pipelineName);
    }

    /**
     * Only PipelineManager is called; the stored pipeline record is not changed here.
     */
    public void removePipeline(String pipelineName) {
        Checker.checkNotEmpty(pipelineName, SystemErrorCode.PARAMS_CHECK_ERROR_1," pipelineName can not be empty");
        pipelineManager.removePipeline(pipelineName);
    }

    /**
     * The stored record must exist, otherwise this throws INGESTION_TASK_NOT_EXIST. The manager is
     * called first, so if it throws, the stored status stays unchanged. Status is 1 when paused
     * and 0 when resumed.
     */
    public void pausePipeline(String pipelineName, boolean isPaused) {
        Checker.checkNotEmpty(pipelineName, SystemErrorCode.PARAMS_CHECK_ERROR_1," pipelineName can not be empty");
        IngestionPipelineDO ingestionPipelineDO = ingestionPipelineDao.queryByPipelineName(pipelineName);
        if(Objects.isNull(ingestionPipelineDO)){
            throw new BigMetaException(BizErrorCode.INGESTION_TASK_NOT_EXIST,pipelineName);
        }
        pipelineManager.pausePipelineInstance(pipelineName,isPaused);
        ingestionPipelineDO.setStatus(isPaused? 1 : 0 );
        ingestionPipelineDao.updatePipeline(ingestionPipelineDO);
    }

    /**
     * Passes the connection config straight to the manager, with no checks of its own.
     */
    public void testConnection(ConnectionConfig connectionConfig) {
        pipelineManager.testConnection(connectionConfig);
    }

    /**
     * Maps to PipelineManager.failedTask. Unlike trigger, remove and pause, this method does not
     * check the name for emptiness.
     */
    public void stopTaskInstance(String pipelineName) {
        pipelineManager.failedTask(pipelineName);
    }

    public PipelineService(PipelineManager pipelineManager, IngestionPipelineDao ingestionPipelineDao, DatasourceManager datasourceManager, SampleDataService sampleDataService) {
        this.pipelineManager = pipelineManager;
        this.ingestionPipelineDao = ingestionPipelineDao;
        this.datasourceManager = datasourceManager;
        this.sampleDataService = sampleDataService;
    }

    /**
     * The setters below replace collaborators or configuration values without validation. Every
     * later deploy or run reads the new value, because the builders read these fields on each
     * call.
     */
    public void setPipelineManager(PipelineManager pipelineManager) {
        this.pipelineManager = pipelineManager;
    }

    public void setIngestionPipelineDao(IngestionPipelineDao ingestionPipelineDao) {
        this.ingestionPipelineDao = ingestionPipelineDao;
    }

    public void setDatasourceManager(DatasourceManager datasourceManager) {
        this.datasourceManager = datasourceManager;
    }

    public void setSampleDataService(SampleDataService sampleDataService) {
        this.sampleDataService = sampleDataService;
    }

    /**
     * Changing the URL changes the hostPort and database that JdbcUrlAnalyst extracts for the next
     * sink config built.
     */
    public void setSinkPostgresUrl(String sinkPostgresUrl) {
        this.sinkPostgresUrl = sinkPostgresUrl;
    }

    public void setSinkPostgreUsername(String sinkPostgreUsername) {
        this.sinkPostgreUsername = sinkPostgreUsername;
    }

    public void setSinkPostgrePassword(String sinkPostgrePassword) {
        this.sinkPostgrePassword = sinkPostgrePassword;
    }

    public void setKafkaBrokers(String kafkaBrokers) {
        this.kafkaBrokers = kafkaBrokers;
    }

    public void setSchemaTopic(String schemaTopic) {
        this.schemaTopic = schemaTopic;
    }

    public void setSampleTopic(String sampleTopic) {
        this.sampleTopic = sampleTopic;
    }

    public void setResultTopic(String resultTopic) {
        this.resultTopic = resultTopic;
    }

    public void setDataStatusTopic(String dataStatusTopic) {
        this.dataStatusTopic = dataStatusTopic;
    }

    public void setSchemaFilterTopic(String schemaFilterTopic) {
        this.schemaFilterTopic = schemaFilterTopic;
    }

    public void setConnectionArguments(String connectionArguments) {
        this.connectionArguments = connectionArguments;
    }

    public void setBigMetaServerHostPort(String bigMetaServerHostPort) {
        this.bigMetaServerHostPort = bigMetaServerHostPort;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    /**
     * These four values feed every Airflow config built by createIngestionPipeline; null values
     * are passed on as they are.
     */
    public void setRetries(Integer retries) {
        this.retries = retries;
    }

    public void setRetryDelay(Integer retryDelay) {
        this.retryDelay = retryDelay;
    }

    public void setMaxActiveRuns(Integer maxActiveRuns) {
        this.maxActiveRuns = maxActiveRuns;
    }

    public void setWorkflowTimeout(Integer workflowTimeout) {
        this.workflowTimeout = workflowTimeout;
    }

    /**
     * The Redis setters affect both buildRedisConfig and buildLineageJvmArgs, since both read
     * these fields.
     */
    public void setRedisHost(String redisHost) {
        this.redisHost = redisHost;
    }

    public void setRedisPort(Integer redisPort) {
        this.redisPort = redisPort;
    }

    public void setRedisDatabase(Integer redisDatabase) {
        this.redisDatabase = redisDatabase;
    }

    public void setRedisPassword(String redisPassword) {
        this.redisPassword = redisPassword;
    }

    public void setRedisKeyTimeOut(Integer redisKeyTimeOut) {
        this.redisKeyTimeOut = redisKeyTimeOut;
    }

    public void setMetaFetcherCaseSensitive(String metaFetcherCaseSensitive) {
        this.metaFetcherCaseSensitive = metaFetcherCaseSensitive;
    }

    public void setLineageProcessParams(String lineageProcessParams) {
        this.lineageProcessParams = lineageProcessParams;
    }

    /**
     * The list given here replaces the split property value and is placed as is under
     * customer_jvm_args.
     */
    public void setCustomerJvmArgs(List<String> customerJvmArgs) {
        this.customerJvmArgs = customerJvmArgs;
    }
}
