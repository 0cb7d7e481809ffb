package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.model.entity.TaskAssetModel;
import com.rallavex.bigmeta.biz.model.task.TaskModel;

import java.util.List;

/**
 * queryTask is overloaded by numeric id and by task name. Create and update work on lists and
 * return lists.
 */
public interface TaskManager {

    List<TaskModel> taskCreate(List<TaskModel> taskModelList);

    /**
     * 获取租户的任务列表
     *
     * @param datasourceId 数据源ID
     * @param tenantId     租户ID
     * @return 任务列表
     */
    List<TaskModel> queryTasks(Long datasourceId, Long tenantId);

    /**
     * 获取租户的指定任务
     *
     * @param taskId   任务ID
     * @param tenantId 租户ID
     * @return 任务详情，无权限或不存在时返回空
     */
    TaskModel queryTask(Long taskId, Long tenantId);


    /**
     * Task-name-based overload of queryTask, scoped to the tenant like the id version.
     */
    TaskModel queryTask(String taskName, Long tenantId);


    List<TaskModel> updateTask(List<TaskModel> taskModelList);


    /**
     * Delete takes the whole task model rather than an id.
     */
    void deleteTask(TaskModel taskModel);


    /**
     * Unlike the other methods here, this lookup takes no tenantId.
     */
    String queryTaskNameByDatasourceCode(String datasourceCode, String taskType);


    /**
     * 根据 process guid 获取 taskModel
     *
     * @param processGuid
     * @param tenantId
     * @return
     */
    TaskAssetModel queryTaskAssetModelByProcessGuid(String processGuid, Long tenantId);
}
