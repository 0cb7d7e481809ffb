/*
 * Persists ingestion tasks and keeps a datasource-to-task relation row in step with each task row.
 * createTask checks an optional cron, converts the model to a TaskDO, then either inserts the task
 * and a new relation or updates both. deleteTaskInDb removes them in the same order. Reads by
 * datasource resolve task ids through the relation service and rebuild each task's typed service
 * source config from its JSON form. Lookups by id or name are limited to one tenant and skip
 * soft-deleted rows.
 */
package com.rallavex.bigmeta.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.biz.enums.DatasourceTypeEnum;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceModel;
import com.rallavex.bigmeta.biz.model.task.TaskModel;
import com.rallavex.bigmeta.biz.model.task.eunm.MetadataConfigTypeEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.common.util.CronUtil;
import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.rallavex.bigmeta.dao.dataobj.datasource.DatasourceTaskRelationDO;
import com.rallavex.bigmeta.dao.dataobj.task.TaskDO;
import com.rallavex.bigmeta.dao.mapper.rdms.TaskMapper;
import com.rallavex.bigmeta.service.DatasourceService;
import com.rallavex.bigmeta.service.DatasourceTaskRelationService;
import com.rallavex.bigmeta.service.TaskService;
import com.rallavex.bigmeta.service.converter.TaskConverter;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;

@Service
public class TaskServiceImpl implements TaskService {

    /**
     * Holds one label per datasource type; entries are added only in the static block below.
     */
    private static final Map<DatasourceTypeEnum, String> SOURCE_TYPE = Maps.newHashMap();

    static {
        SOURCE_TYPE.put(DatasourceTypeEnum.HIVE, "DatabaseMetadata");
        SOURCE_TYPE.put(DatasourceTypeEnum.KAFKA, "MessagingMetadata");
    }

    @Resource
    private TaskMapper taskMapper;

    @Resource
    private DatasourceService datasourceService;

    @Resource
    private DatasourceTaskRelationService datasourceTaskRelationService;

    @Override
    public void createTask(@NotNull TaskModel taskModel) {
        // The source datasource id is used twice: to load the datasource, and as the key of the
        // relation row written below.
        Long datasourceId = taskModel.getPipelineConfig().getSource().getDatasourceId();
        try {
            // The cron is optional. When present it is converted and then validated against the
            // DAY period. A BigMetaException from either step is replaced by CRON_EXPRESSION_WRONG
            // carrying the task name.
            if (taskModel.getScheduleConfig().getCron() != null) {
                String cron = CronUtil.convert(taskModel.getScheduleConfig().getCron());
                CronUtil.validate(cron, CronUtil.CronPeriodEnum.DAY);
            }
        } catch (BigMetaException e) {
            throw new BigMetaException(IngestionErrorCode.CRON_EXPRESSION_WRONG, taskModel.getTaskName());
        }
        // 转化为对象
        TaskDO taskDO = TaskConverter.INSTANCE.taskModel2DO(taskModel);
        DatasourceModel datasourceModel = datasourceService.getDatasourceById(datasourceId, taskModel.getTenantId());
        // A null id means a new task (insert task and relation); otherwise both existing rows are
        // updated.
        if (taskModel.getId() == null) {
            // 如果是新建，校验源是否已经关联同步表任务
            if (taskModel.getPipelineConfig().getSchemaEnable()
                    && datasourceTaskRelationService.checkExistSchemaTask(datasourceId, datasourceModel.getTenantId())) {
                // Allows only one schema-sync task per datasource. The check runs before any
                // insert, so a rejected request writes nothing.
                throw new BigMetaException(IngestionErrorCode.SCHEMA_TASK_EXIST, datasourceId);
            }
            // 创建任务
            taskMapper.insert(taskDO);
            // 数据库创建数据源下的任务
            DatasourceTaskRelationDO datasourceTaskRelationDO = new DatasourceTaskRelationDO()
                    .setTaskId(taskDO.getId())
                    .setIsSchema(taskDO.getIntegrationConfig().getSchemaEnable())
                    .setDatasourceId(datasourceId);
            // taskDO.getId() above is read after taskMapper.insert, which is where MyBatis-Plus
            // writes back the generated key, so the relation points at the new row.
            datasourceTaskRelationDO.setTenantId(taskModel.getTenantId());
            datasourceTaskRelationService.insertRelation(datasourceTaskRelationDO);
        } else {
            taskMapper.updateById(taskDO);
            DatasourceTaskRelationDO datasourceTaskRelationDO = new DatasourceTaskRelationDO();
            // On update the schema flag is taken from the incoming model, so switching it on here
            // does not go through the duplicate-schema-task check above.
            datasourceTaskRelationDO.setIsSchema(taskModel.getPipelineConfig().getSchemaEnable());
            datasourceTaskRelationDO.setTaskId(taskModel.getId());
            datasourceTaskRelationDO.setDatasourceId(datasourceId);
            datasourceTaskRelationDO.setTenantId(taskModel.getTenantId());
            datasourceTaskRelationService.updateRelation(datasourceTaskRelationDO);
        }
    }

    @Override
    public List<TaskModel> getTaskModels(Long datasourceId, Long tenantId) {
        // get task ids
        List<Long> taskIdList = datasourceTaskRelationService.getTaskIds(datasourceId, tenantId);
        // Returns null, not an empty list, when the datasource has no related tasks, so callers
        // must check for null.
        if (taskIdList.isEmpty()) {
            return null;
        } else {
            // get task models
            List<TaskDO> taskDOS = taskMapper.selectBatchIds(taskIdList);
            return taskDOS.stream().map(
                    taskDO -> {
                        TaskModel taskModel = TaskConverter.INSTANCE.taskDO2Model(taskDO);
                        // The stored service source config is serialized and parsed back into a
                        // JSONObject. The type code from the same config then selects which
                        // concrete config class MetadataConfigTypeEnum.getServiceSourceConfig
                        // builds from it.
                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(taskDO.getIntegrationConfig().getSource().getConfig().getServiceSourceConfig()));
                        MetadataConfigTypeEnum metadataConfigType = MetadataConfigTypeEnum.getByCode(taskDO.getIntegrationConfig().getSource().getConfig().getType());

                        // Overwrites the config the converter copied with the typed instance built
                        // above.
                        taskModel.getPipelineConfig().getSource().getConfig().setServiceSourceConfig(MetadataConfigTypeEnum.getServiceSourceConfig(metadataConfigType, jsonObject));
                        return taskModel;
                    }
            ).collect(Collectors.toList());
        }
    }

    @Override
    public TaskModel getTaskModel(Long id, Long tenantId) {
        LambdaQueryWrapper<TaskDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(BaseDO::getId, id).eq(BaseDO::getTenantId, tenantId).eq(BaseDO::getIsDeleted, false);
        // Filters on id, tenant and not-deleted. When no row matches, null is passed to the
        // converter.
        return TaskConverter.INSTANCE.taskDO2Model(taskMapper.selectOne(wrapper));
    }

    @Override
    public TaskModel getTaskModel(String taskName, Long tenantId) {
        LambdaQueryWrapper<TaskDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(TaskDO::getTaskName, taskName).eq(BaseDO::getTenantId, tenantId).eq(BaseDO::getIsDeleted, false);
        return TaskConverter.INSTANCE.taskDO2Model(taskMapper.selectOne(wrapper));
    }

    @Override
    public List<TaskModel> getLineageTask() {
        // 血缘任务配置{"lineageEnable":"true"}
        QueryWrapper<TaskDO> wrapper = new QueryWrapper<>();
        // Raw SQL using the PostgreSQL ->> operator, matching rows whose integration_config holds
        // lineageEnable as the text 'true'. It has no tenant or deletion filter, so it returns
        // lineage tasks across all tenants.
        wrapper.apply("integration_config ->> 'lineageEnable' = 'true'");
        List<TaskDO> taskDOS = taskMapper.selectList(wrapper);
        return taskDOS.stream().map(TaskConverter.INSTANCE::taskDO2Model).collect(Collectors.toList());
    }

    @Override
    public void deleteTaskInDb(TaskModel taskModel) {
        LambdaQueryWrapper<TaskDO> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.eq(TaskDO::getId, taskModel.getId());
        lambdaQueryWrapper.eq(TaskDO::getTenantId, taskModel.getTenantId());
        taskMapper.delete(lambdaQueryWrapper);
        // Removes the relation rows for the task after the task row, both limited to the model's
        // tenant.
        datasourceTaskRelationService.deleteRelationByTaskId(taskModel.getId(), taskModel.getTenantId());
    }
}
