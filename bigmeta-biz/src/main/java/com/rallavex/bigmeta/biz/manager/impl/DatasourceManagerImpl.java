/*
 * Manages datasource records for a tenant. Paging, lookup, create and update delegate to
 * DatasourceService, and testConnection builds a Kafka or Hive connection config that
 * PipelineService tries. Deletion runs in one transaction that removes the datasource row and its
 * tasks. A background thread then cleans up sample data and entity tags. Last, a delete request
 * for each database entity that belongs to the datasource goes through the ingestion saving
 * workflow, with the MDC trace id switched to a fresh one during that call.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.biz.enums.DatasourceTypeEnum;
import com.rallavex.bigmeta.biz.enums.TypeCodeEnum;
import com.rallavex.bigmeta.biz.manager.DatasourceManger;
import com.rallavex.bigmeta.biz.manager.TaskManager;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.datasource.ConnectionConfig;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceConnection;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceModel;
import com.rallavex.bigmeta.biz.model.task.TaskModel;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.threadpool.BigMetaThreadPool;
import com.rallavex.bigmeta.common.trace.TraceIdGenerator;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.datasource.DatasourceDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDatabaseDO;
import com.rallavex.bigmeta.ingestion.apis.PipelineService;
import com.rallavex.bigmeta.service.DatasourceService;
import com.rallavex.bigmeta.service.DatasourceTaskRelationService;
import com.rallavex.bigmeta.service.EntityDatabaseService;
import com.rallavex.bigmeta.service.EntityTagsService;
import com.rallavex.bigmeta.service.IngestionSavingService;
import com.rallavex.bigmeta.service.SampleDataService;
import com.rallavex.bigmeta.service.dto.MetaSaveRequest;
import com.rallavex.bigmeta.service.dto.MetaSavingDTO;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("datasourceWebManager")
public class DatasourceManagerImpl implements DatasourceManger {

    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceManger.class);

    /**
     * Operate type written into every collect-data entry that buildMetaSaveRequest builds.
     */
    private static final String DELETE_OPERATOR = "delete";

    @Resource
    private DatasourceService datasourceService;

    @Resource
    private PipelineService pipelineService;

    @Resource
    private SampleDataService sampleDataService;

    @Resource
    private EntityTagsService entityTagsService;

    @Resource
    private EntityDatabaseService entityDatabaseService;

    @Resource
    private IngestionSavingService ingestionSavingService;

    @Resource
    private DatasourceTaskRelationService datasourceTaskRelationService;

    @Resource
    private TaskManager taskManager;

    @Resource
    private ObjectMapper objectMapper;

    @Override
    public Pagination<DatasourceModel> queryPage(Integer currentPage, Integer pageSize, String name, Long tenantId) {
        return datasourceService.pageQuery(currentPage, pageSize, name, tenantId);
    }

    @Override
    public DatasourceModel getDatasourceById(Long id, Long tenantId) {
        return datasourceService.getDatasourceById(id, tenantId);
    }

    @Override
    public DatasourceModel getDatasourceByGuid(String guid, Long tenantId) {
        return datasourceService.getDatasourceByGuid(guid, tenantId);
    }

    /**
     * Create and update both go through saveDatasource; only create returns the id it yields.
     */
    @Override
    public Long createDatasourceConnection(DatasourceModel datasourceModel) {
        return datasourceService.saveDatasource(datasourceModel);
    }

    @Override
    public void updateDatasource(DatasourceModel datasourceModel) {
        datasourceService.saveDatasource(datasourceModel);
    }

    @Override
    public void testConnection(DatasourceConnection connection, String datasourceName) {
        // Only KAFKA and HIVE have a config builder here; any other type reaches the default
        // branch and is rejected before a connection is tried.
        DatasourceTypeEnum datasourceTypeEnum = DatasourceTypeEnum.getByCode(connection.getType());

        ConnectionConfig connectionConfig;
        switch (datasourceTypeEnum) {
            case KAFKA :
                connectionConfig = DatasourceTypeEnum.KAFKA.getConnectionConfig(connection, datasourceName);
                break;
            case HIVE :
                connectionConfig = DatasourceTypeEnum.HIVE.getConnectionConfig(connection, datasourceName);
                break;
            default:
                LogUtils.info(LOGGER, "{} is currently not supported", datasourceTypeEnum);
                throw new BigMetaException(IngestionErrorCode.FAILED_CONNECT_DATASOURCE,
                        "the type of datasource is currently not supported");
        }

        // A BigMetaException from the probe is logged with the connection details and rethrown as
        // FAILED_CONNECT_DATASOURCE without the original exception as cause; any other exception
        // passes through unchanged.
        try {
            pipelineService.testConnection(connectionConfig);
        } catch (BigMetaException e) {
            LogUtils.info(LOGGER, "failed to connect to datasource, connect detail is : {}", connection.toString());
            throw new BigMetaException(IngestionErrorCode.FAILED_CONNECT_DATASOURCE);
        }

    }

    /**
     * With rollbackFor = Exception.class, any exception leaving this method, checked or not, rolls
     * back the database work done in its transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteDatasourceById(Long id, Long tenantId) {
        if (id == null || tenantId == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "id or tenant id is null");
        }
        // Loaded before the delete because its guid and code are still needed after the row is
        // gone.
        DatasourceModel datasourceModel = getDatasourceById(id, tenantId);
        LogUtils.info(LOGGER, "start delete sample data of datasource: {}", datasourceModel.getCode());
        // Tasks are looked up by datasource id before the datasource row is removed.
        List<TaskModel> taskModels = taskManager.queryTasks(id, tenantId);
        datasourceService.deleteDatasource(id, tenantId);

        // A null task list ends the method here, so sample data, entity tags and database metadata
        // are then left alone.
        if (taskModels == null) {
            return;
        }

        for (TaskModel taskModel : taskModels) {
            taskManager.deleteTask(taskModel);
        }

        // The cleanup runs on a pool created for this call. Work on that other thread is outside
        // this method's transaction, and its failures are only logged, so they never roll back the
        // delete or reach the caller.
        BigMetaThreadPool threadPool = BigMetaThreadPool.create(1, 1,
                20000L, 1, "delete_sample_data_and_entity_tag");
        threadPool.execute(() -> {
            try {
                sampleDataService.deleteSampleDataByGuid(datasourceModel.getGuid(), tenantId);
                entityTagsService.deleteEntityTagByDatasourceGuid(datasourceModel.getGuid(), tenantId);
            } catch (Exception e) {
                LogUtils.error(LOGGER, e, "deleteSampleData failed{}", datasourceModel.getCode());
            }
        });

        String datasourceGuid = datasourceModel.getGuid();
        // Database entities are found by the datasource guid as their belonging guid. An empty
        // result still sends a request, with empty content.
        List<EntityDatabaseDO> entityDatabaseDOS = entityDatabaseService.selectByBelongGuid(datasourceGuid, tenantId);
        List<String> databaseGuidList = entityDatabaseDOS.stream().map(BaseRelationVertexDO::getGuid).collect(Collectors.toList());
        metaSaveDeleteOperate(databaseGuidList, tenantId);

    }

    public static void main(String[] args) {
        String datasourceGuid = "database.hive_test_sample";
        StringUtils.join(new String[]{datasourceGuid, "."});
    }

    @Override
    public DatasourceTypeEnum getDatasourceType(Long datasourceId, Long tenantId) {
        DatasourceDO datasource = datasourceService.getDatasourceType(datasourceId, tenantId);
        // Enum.valueOf needs the stored type to equal a constant name exactly, including case, or
        // it throws IllegalArgumentException; testConnection resolves types through getByCode
        // instead.
        return DatasourceTypeEnum.valueOf(datasource.getType());
    }

    /**
     * Runs the delete workflow on the calling thread and tags its log lines with the request's own
     * trace id.
     */
    private void metaSaveDeleteOperate(List<String> databaseGuidList, Long tenantId) {
        MetaSaveRequest metaSaveRequest = buildMetaSaveRequest(databaseGuidList, tenantId);
        // Saved so that the finally block can restore the caller's trace id, or remove the key if
        // there was none, and leave the thread's MDC as it was found.
        String previousTraceId = MDC.get("traceId");
        if (StringUtils.isNotBlank(metaSaveRequest.getTraceId())) {
            MDC.put("traceId", metaSaveRequest.getTraceId());
        }

        try {
            LogUtils.info(LOGGER, "DeleteMeta, metaDeleteRequest: {}", JSON.toJSONString(metaSaveRequest));

            MetaSavingContext metaSavingContext = new MetaSavingContext();
            // Jackson maps the request onto MetaSavingDTO by property name.
            MetaSavingDTO metaSavingDTO = objectMapper.convertValue(metaSaveRequest, MetaSavingDTO.class);
            metaSavingContext.setTenantId(metaSaveRequest.getTenantId());
            metaSavingContext.setMetaSavingDTO(metaSavingDTO);
            ingestionSavingService.saveMetaWorkflow(metaSavingContext);
        } finally {
            if (previousTraceId == null) {
                MDC.remove("traceId");
            } else {
                MDC.put("traceId", previousTraceId);
            }
        }
    }

    /**
     * One generated trace id serves as both trace id and uuid. Each database guid becomes one
     * entry whose data is only {"guid": guid}, typed as a database and marked as a delete, with
     * complete data true, children complete false and erType 0.
     */
    private MetaSaveRequest buildMetaSaveRequest(List<String> databaseGuidList, Long tenantId) {
        MetaSaveRequest metaSaveRequest = new MetaSaveRequest();
        String traceId = TraceIdGenerator.generate();
        metaSaveRequest.setTraceId(traceId);
        metaSaveRequest.setUuid(traceId);
        metaSaveRequest.setTenantId(tenantId);

        List<MetaSaveRequest.CollectDataRequest> list = new ArrayList<>();
        for (String databaseGuid : databaseGuidList) {
            MetaSaveRequest.CollectDataRequest collectDataRequest = new MetaSaveRequest.CollectDataRequest();
            JSONObject data = new JSONObject();
            data.put("guid", databaseGuid);
            collectDataRequest.setIsCompleteData(true);
            collectDataRequest.setIsChildrenCompleteData(false);
            collectDataRequest.setTypeCode(TypeCodeEnum.DATABASE.getCode());
            collectDataRequest.setErType(0);
            collectDataRequest.setOperateType(DELETE_OPERATOR);
            collectDataRequest.setData(data);
            list.add(collectDataRequest);
        }
        metaSaveRequest.setContent(list);
        return metaSaveRequest;
    }

}
