/*
 * Creates, reads and deletes task models. Tasks can be read by datasource, by id or by name within
 * a tenant, and lineage tasks are fetched with no tenant argument.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.biz.model.task.TaskModel;

import java.util.List;

public interface TaskService {

    void createTask(TaskModel taskModel);

    List<TaskModel> getTaskModels(Long datasourceId, Long tenantId);

    TaskModel getTaskModel(Long id, Long tenantId);

    /**
     * Overload by task name instead of numeric id.
     */
    TaskModel getTaskModel(String taskName, Long tenantId);

    List<TaskModel> getLineageTask();

    void deleteTaskInDb(TaskModel taskModel);
}
