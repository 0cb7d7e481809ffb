/*
 * Keeps each ingestion task as two linked things: a pipeline deployed through the pipeline
 * service, and a task row written through the task service. Create and update build a
 * DatasourceIngestionTO from the task's pipeline config, its datasource's connection and its
 * schedule, and deploy it under a pipeline name. They then write the row and can trigger a first
 * run. When a later step fails, they undo the pipeline side. Within the batch, a BigMetaException
 * at deploy, stop or trigger is logged, and the task goes into the returned list while the loop
 * goes on. Delete removes the row, stops the running instance and removes the pipeline, in that
 * order. Lookups find a pipeline name by datasource code and task type, and find a process's
 * owning task through the graph.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rallavex.bigmeta.biz.enums.DatasourceTypeEnum;
import com.rallavex.bigmeta.biz.enums.TaskTypeEnum;
import com.rallavex.bigmeta.biz.manager.TaskManager;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceModel;
import com.rallavex.bigmeta.biz.model.entity.TaskAssetModel;
import com.rallavex.bigmeta.biz.model.task.PipelineConfig;
import com.rallavex.bigmeta.biz.model.task.ScheduleConfig;
import com.rallavex.bigmeta.biz.model.task.TaskModel;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.DateTimeUtil;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;
import com.rallavex.bigmeta.ingestion.apis.DatasourceIngestionTO;
import com.rallavex.bigmeta.ingestion.apis.PipelineService;
import com.rallavex.bigmeta.ingestion.model.ProcessorConfig;
import com.rallavex.bigmeta.metalake.enums.EdgeTypeEnum;
import com.rallavex.bigmeta.service.DatasourceService;
import com.rallavex.bigmeta.service.DatasourceTaskRelationService;
import com.rallavex.bigmeta.service.EntityDefaultService;
import com.rallavex.bigmeta.service.GraphQueryService;
import com.rallavex.bigmeta.service.TaskService;
import com.rallavex.bigmeta.service.req.EntityDefaultRequest;
import com.google.common.collect.Lists;

import io.netty.util.internal.StringUtil;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskManagerImpl implements TaskManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(TaskManagerImpl.class);

    @Resource
    private TaskService taskService;

    @Resource
    private DatasourceService datasourceService;

    @Resource
    private PipelineService pipelineService;

    @Resource
    private GraphQueryService graphQueryService;

    @Resource
    private EntityDefaultService entityDefaultService;

    @Resource
    private DatasourceTaskRelationService datasourceTaskRelationService;

    /**
     * Value of the "datasourceName" key in a lineage task's lineageConfig, matched
     * case-insensitively. It marks the fallback lineage task returned when no task names the
     * requested datasource.
     */
    private static final String COMMON_GLOBAL_DS_KEY = "common_global";

    /**
     * Runs in one transaction that rolls back on any Exception. Each task is handled on its own: a
     * BigMetaException from name generation, deploy or insert lands the task in the returned list,
     * and the loop moves on. Any other RuntimeException from createTask first removes the pipeline
     * and is then rethrown, which ends the batch.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<TaskModel> taskCreate(List<TaskModel> taskModelList) {
        List<TaskModel> failedTasks = Lists.newArrayList();
        for (TaskModel taskModel : taskModelList) {
            String pipelineName = null;
            try {
                // Lineage config defaults to an empty map. The deployed lineageParams is then
                // never null, and queryTaskNameByDatasourceCode can call get on it without a null
                // check.
                if (taskModel.getPipelineConfig().getLineageConfig() == null) {
                    taskModel.getPipelineConfig().setLineageConfig(new HashMap<>());
                }
                // The datasource code becomes part of the pipeline name. deployIngestionPipeline
                // looks the same datasource up again for its connection details.
                String datasourceName = datasourceService.getDatasourceById(taskModel.getPipelineConfig().getSource()
                        .getDatasourceId(), taskModel.getTenantId()).getCode();
                // 生成pipeline名称并部署
                pipelineName = generatePipelineName(
                        taskModel.getTenantId(),
                        taskModel.getTaskName(),
                        datasourceName,
                        taskModel.getPipelineConfig());
                // The pipeline is deployed before the row is written so that the row can carry the
                // pipeline's name. If the insert then fails, the pipeline is removed, so no
                // pipeline is left without a task.
                deployIngestionPipeline(taskModel, pipelineName);

                // The name is stored on the config before createTask so the row records it.
                // Triggers, updates and deletes read it back from there.
                taskModel.getPipelineConfig().setPipelineName(pipelineName);
                // 创建任务
                try {
                    taskService.createTask(taskModel);
                } catch (RuntimeException e) {
                    pipelineService.removePipeline(pipelineName);
                    throw e;
                }
            } catch (BigMetaException exception) {
                // 失败的任务加到failedTasks中返回
                LogUtils.error(LOGGER, exception, "task: {} deployed failed: ", taskModel.getInitTask().toString());
                failedTasks.add(taskModel);
                continue;
            }
            // A run is triggered only when the flag is explicitly true; null counts as false.
            if (taskModel.getImmediatelyIngestion() != null && taskModel.getImmediatelyIngestion()) {
                try {
                    TimeUnit.SECONDS.sleep(1);
                    // This triggers by the name stored on the config, which is the same value as
                    // pipelineName.
                    pipelineService.triggerDagRun(taskModel.getPipelineConfig().getPipelineName());
                } catch (BigMetaException e) {
                    // 如果出现异常，先删除
                    pipelineService.removePipeline(pipelineName);
                    // A trigger failure undoes both sides: the pipeline is removed, and the row
                    // just inserted is re-read by name and tenant and deleted. The exception is
                    // caught here, so the transaction does not roll back for it; the task is only
                    // reported as failed.
                    taskService.deleteTaskInDb(taskService.getTaskModel(taskModel.getTaskName(), taskModel.getTenantId()));
                    LogUtils.error(LOGGER, "could not trigger Ingestion Task due to: ", taskModel.getInitTask()
                            .toString());
                    failedTasks.add(taskModel);
                } catch (InterruptedException e) {
                    // The interrupt escapes the loop as a RuntimeException, so the transaction
                    // rolls back its database writes. Pipelines deployed for earlier tasks are not
                    // removed by this method.
                    throw new RuntimeException(e);
                }
            }
        }
        // The list is empty when every task succeeded. Failed tasks are returned as the same model
        // objects, possibly with pipelineName already set on their config.
        return failedTasks;
    }

    @Override
    public List<TaskModel> queryTasks(Long datasourceId, Long tenantId) {
        // Lists the tasks of one datasource within a tenant.
        return taskService.getTaskModels(datasourceId, tenantId);
    }

    @Override
    public TaskModel queryTask(Long id, Long tenantId) {
        // Looks up a task by its id within the tenant. The overload below looks it up by task name
        // instead.
        return taskService.getTaskModel(id, tenantId);
    }

    @Override
    public TaskModel queryTask(String taskName, Long tenantId) {
        return taskService.getTaskModel(taskName, tenantId);
    }

    @Override
    @Transactional
    public List<TaskModel> updateTask(List<TaskModel> taskModels) {
        List<TaskModel> failedTask = Lists.newArrayList();
        for (TaskModel taskModel : taskModels) {
            Checker.checkNotNull(taskModel.getId(), SystemErrorCode.PARAMS_CHECK_ERROR_1,
                    "update task must provide task id");
            TaskModel oldTaskModel = taskService.getTaskModel(taskModel.getId(), taskModel.getTenantId());
            // The pipeline name is never regenerated on update. The new model takes over the old
            // name, so the row written later still points at the same pipeline.
            taskModel.getPipelineConfig().setPipelineName(oldTaskModel.getPipelineConfig().getPipelineName());
            String pipelineName = taskService.getTaskModel(taskModel.getId(), taskModel.getTenantId()).getPipelineConfig().getPipelineName();

            // 重新部署pipeline
            try {
                // Deploying under an existing name replaces that pipeline's definition. If this
                // fails, nothing else has changed yet, so the task is only reported.
                deployIngestionPipeline(taskModel, pipelineName);
            } catch (BigMetaException e) {
                LogUtils.info(LOGGER, "update task Failed");
                failedTask.add(taskModel);
                continue;
            }
            // 杀死任务实例
            try {
                // This stops the current run after the new definition is in place. If stopping
                // fails, the old model is redeployed so the pipeline matches the row, which is
                // still unchanged; an exception from that redeploy is not caught and leaves the
                // method.
                pipelineService.stopTaskInstance(pipelineName);
            } catch (BigMetaException e) {
                LogUtils.info(LOGGER, "stop task instance {} failed", pipelineName);
                failedTask.add(taskModel);
                // restore the old pipeline
                deployIngestionPipeline(oldTaskModel, pipelineName);
                continue;
            }
            // 修改数据库; a rejected row (e.g. a wrong cron) puts the old pipeline back
            try {
                // createTask is given the model with its id set; this is the row write for the
                // update.
                taskService.createTask(taskModel);
            } catch (RuntimeException e) {
                deployIngestionPipeline(oldTaskModel, pipelineName);
                throw e;
            }
            // 如果 立即摄取就触发
            if (taskModel.getImmediatelyIngestion() != null && taskModel.getImmediatelyIngestion()) {
                try {
                    TimeUnit.SECONDS.sleep(1);
                    // On a trigger failure the pipeline is removed, but unlike taskCreate, the
                    // updated row is left in place.
                    pipelineService.triggerDagRun(pipelineName);
                } catch (BigMetaException e) {
                    LogUtils.info(LOGGER, "could not trigger Dag due to: {}", e.getMessage());
                    // A failed trigger removes the pipeline and adds this task to the returned
                    // list.
                    pipelineService.removePipeline(pipelineName);
                    failedTask.add(taskModel);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return failedTask;
    }

    /**
     * Rolls back on any Exception. The row is deleted first, so a failure while stopping or
     * removing, rethrown as TASK_DELETE_FAIL, also rolls back that delete.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteTask(TaskModel taskModel) {
        // The pipeline name must be read before the row is deleted, because it is stored only on
        // the row's config.
        String pipelineName = taskService
                .getTaskModel(taskModel.getId(), taskModel.getTenantId())
                .getPipelineConfig()
                .getPipelineName();
        // first delete Task
        taskService.deleteTaskInDb(taskModel);
        // kill the task
        try {
            pipelineService.stopTaskInstance(pipelineName);
        } catch (BigMetaException e) {
            // On a stop failure the cause's message is wrapped, and removal of the pipeline is not
            // attempted.
            throw new BigMetaException(IngestionErrorCode.TASK_DELETE_FAIL,
                    "cannot stop task due to: {}", e.getMessage());
        }

        // remove the pipeline
        try {
            pipelineService.removePipeline(pipelineName);
        } catch (BigMetaException e) {
            throw new BigMetaException(IngestionErrorCode.TASK_DELETE_FAIL,
                    "cannot stop task due to: {}", e.getMessage());
        }
    }

    /**
     * query pipeline name by data source code and task type
     *
     * @param datasourceCode datasource code
     * @param taskType task type code
     * @return pipeline name, this pipeline match the datasourceCode.
     */
    @Override
    public String queryTaskNameByDatasourceCode(String datasourceCode, String taskType) {
        if (StringUtil.isNullOrEmpty(datasourceCode)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "datasource code cannot be null");
        }
        // taskType must not be null, and it is compared to the lineage code ignoring case. Lineage
        // tasks are searched across getLineageTask's whole result. An exact match on
        // "datasourceName" returns at once; otherwise the last common_global task seen is the
        // fallback. Example: tasks whose names are "mysql_a" and "COMMON_GLOBAL", asked for
        // "mysql_b", give the second task's pipeline name.
        if (taskType.equalsIgnoreCase(TaskTypeEnum.LINEAGE.getCode())) {
            List<TaskModel> lineageTask = taskService.getLineageTask();
            String commonGlobalTask = null;
            for (TaskModel taskModel : lineageTask) {
                // String.valueOf turns a missing key into the text "null", so the equals calls
                // below never see a null.
                String datasourceName = String.valueOf(taskModel
                        .getPipelineConfig()
                        .getLineageConfig()
                        .get("datasourceName"));
                if (datasourceName.equals(datasourceCode)) {
                    return taskModel.getPipelineConfig().getPipelineName();
                }
                if (datasourceName.equalsIgnoreCase(COMMON_GLOBAL_DS_KEY)) {
                    commonGlobalTask = taskModel.getPipelineConfig().getPipelineName();
                }
            }
            // 说明当前的血缘任务创建的都没有能匹配的任务,就返回common global任务
            if (Objects.nonNull(commonGlobalTask)) {
                return commonGlobalTask;
            }
        } else {

            // For other types, the datasource is resolved by code within the session's tenant. The
            // first of its tasks whose init task type equals the enum for taskType wins.
            DatasourceModel datasourceModel = datasourceService
                    .queryDatasourceIdByCode(datasourceCode, SessionUtil.getTenantId());
            // An unknown code (null datasource) or a datasource without tasks (null list) matches nothing.
            List<TaskModel> taskModels = datasourceModel == null ? null : taskService
                    .getTaskModels(datasourceModel.getId(), datasourceModel.getTenantId());
            for (TaskModel taskModel : ListUtils.emptyIfNull(taskModels)) {
                if (taskModel.getInitTask().getType() == TaskTypeEnum.getByCode(taskType)) {
                    return taskModel.getPipelineConfig().getPipelineName();
                }
            }
        }
        // Null means nothing matched, including a lineage search with no common_global task.
        return null;
    }

    @Override
    public TaskAssetModel queryTaskAssetModelByProcessGuid(String processGuid, Long tenantId) {
        // Walks up to two hops from the process, in the INPUT direction, over only the two listed
        // edge types. It then keeps only vertices whose type code is the task tag.
        int maxStep = 2;
        List<String> edgeTypeList = Arrays.asList(
                EdgeTypeEnum.SQL_CONTAIN_PROCESS.getCode(),
                EdgeTypeEnum.TASK_HAVE_SQL.getCode());
        List<BaseVertexDO> vertexList = graphQueryService.queryVertexList(
                processGuid, maxStep, DirectionEnum.INPUT,
                edgeTypeList
        );
        vertexList = vertexList.stream().
                filter(baseVertexDO -> TagType.TASK.getCode().equals(baseVertexDO.getTypeCode()))
                .collect(Collectors.toList());
        // Zero or several owning tasks both throw CALIBER_PROCESS_ERROR. Exactly one task vertex
        // is required.
        if (vertexList.size() != 1) {
            throw new BigMetaException(BizErrorCode.CALIBER_PROCESS_ERROR, "one process only from one task");
        }
        EntityDefaultRequest entityDefaultRequest = new EntityDefaultRequest();
        entityDefaultRequest.setGuid(vertexList.get(0).getGuid());
        entityDefaultRequest.setTypeCode("Task");
        entityDefaultRequest.setTenantId(tenantId);
        // The task entity is loaded by the vertex guid with type code "Task". Its stored JSON
        // supplies the name and id, both read as text.
        EntityDefaultDO taskInfo = entityDefaultService.selectEntityDefault(entityDefaultRequest);
        String taskName = taskInfo.getJson().get("name").asText();
        String taskId = taskInfo.getJson().get("id").asText();
        TaskAssetModel taskAssetModel = new TaskAssetModel();
        taskAssetModel.setTaskGuid(vertexList.get(0).getGuid());
        taskAssetModel.setTaskName(taskName);
        taskAssetModel.setTaskId(taskId);
        return taskAssetModel;
    }

    /**
     * Deploy and redeploy both go through here. The six processor flags are copied one to one from
     * the pipeline config, and the datasource code is used as the service name. The schedule's
     * cron becomes the interval, and the start date is one day before now.
     */
    private void deployIngestionPipeline(TaskModel taskModel, String pipelineName) {
        if (pipelineName == null | taskModel == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "taskModel or Pipeline cannot be " +
                    "null when deploy a DAG");
        }
        PipelineConfig pipelineConfig = taskModel.getPipelineConfig();
        ProcessorConfig processorConfig = ProcessorConfig.builder()
                .schema(pipelineConfig.getSchemaEnable())
                .sample(pipelineConfig.getSampleEnable())
                .lineage(pipelineConfig.getLineageEnable())
                .customSchema(pipelineConfig.getCustomSchemaEnable())
                .realCustom(pipelineConfig.getRealSchemaEnable())
                .result(pipelineConfig.getResultSetEnable())
                .build();
        Long datasourceId = pipelineConfig.getSource().getDatasourceId();
        DatasourceModel datasourceModel = datasourceService.getDatasourceById(datasourceId, taskModel.getTenantId());
        String datasourceName = datasourceModel.getCode();
        String datasourceType = datasourceModel.getType().getCode();
        ScheduleConfig scheduleConfig = taskModel.getScheduleConfig();

        // 根据 dataSourceServiceType 生成 serviceConnectionConfig，不同的数据源类型的connection信息不同
        Map<String, Object> connectionArgs = DatasourceTypeEnum.getConnectionArg(datasourceModel.getConnection(), datasourceModel.getType());
        // A fastjson round trip turns the source config bean into a map so that the extra "type"
        // entry can be added next to its fields.
        Map<String, Object> sourceConfig = JSON.parseObject(
                JSON.toJSONString(pipelineConfig.getSource().getConfig().getServiceSourceConfig()),
                new TypeReference<Map<String, Object>>() {
                });
        sourceConfig.put("type", pipelineConfig.getSource().getConfig().getType());
        // The result config gets the same bean-to-map round trip, with no extra entries.
        Map<String, Object> resultConfig = JSON.parseObject(
                JSON.toJSONString(pipelineConfig.getResultConfig()),
                new TypeReference<Map<String, Object>>() {
                });
        DatasourceIngestionTO datasourceIngestionTO = DatasourceIngestionTO.builder()
                .pipelineName(pipelineName)
                .serviceName(datasourceName)
                .processorConfig(processorConfig)
                .sourceConfig(sourceConfig)
                .serviceConnectionConfig(connectionArgs)
                .startDate(queryDateTime())
                .scheduleInterval(scheduleConfig.getCron())
                .sourceServiceType(datasourceType)
                .tenantId(taskModel.getTenantId())
                .lineageParams(pipelineConfig.getLineageConfig())
                .resultConfig(resultConfig)
                .build();

        pipelineService.deployIngestionPipeline(datasourceIngestionTO);
    }

    /**
     * The name is built as tenant, datasource code, then the string form of each enabled type
     * between underscores, then the current time from DateTimeUtil. Types are always appended in
     * the order schema, sample, lineage, real schema, custom schema. Example: tenant 7, datasource
     * "orders", schema and lineage on, with default enum toString, gives "7_orders_SCHEMALINEAGE_"
     * plus the time. The result set flag does not affect the name.
     */
    public String generatePipelineName(Long tenantId, String taskName, String datasourceName, PipelineConfig pipelineConfig) {
        Checker.checkNotNull(tenantId, SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId cannot be null");
        Checker.checkNotEmpty(datasourceName, SystemErrorCode.PARAMS_CHECK_ERROR_1, "datasourceName cannot be empty");
        StringBuilder taskType = new StringBuilder("_");
        if (pipelineConfig.getSchemaEnable()) {
            taskType.append(TaskTypeEnum.SCHEMA);
        }
        if (pipelineConfig.getSampleEnable()) {
            taskType.append(TaskTypeEnum.SAMPLE);
        }
        if (pipelineConfig.getLineageEnable()) {
            taskType.append(TaskTypeEnum.LINEAGE);
        }
        if (pipelineConfig.getRealSchemaEnable()) {
            taskType.append(TaskTypeEnum.REAL_SCHEMA);
        }
        if (pipelineConfig.getCustomSchemaEnable()) {
            taskType.append(TaskTypeEnum.CUSTOM_SCHEMA);
        }
        taskType.append("_");
        return tenantId + "_" + datasourceName + taskType + DateTimeUtil.getCurrentDateTimeSpecial();
    }

    /**
     * Returns the time exactly one day before now in the Asia/Shanghai zone, formatted with its
     * offset, for example ending in "+08:00". It is used as the pipeline start date.
     */
    private String queryDateTime() {
        ZoneId ctsZone = ZoneId.of("Asia/Shanghai");
        OffsetDateTime startDateTime = OffsetDateTime.now(ctsZone).minusDays(1);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
        return startDateTime.format(formatter);
    }
}
