package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.biz.model.task.TaskModel;

import java.util.List;

public interface TaskService {

    void createTask(TaskModel taskModel);

    List<TaskModel> getTaskModels(Long tableId, Long tenantId);

    TaskModel getTaskModel(Long id, Long tenantId);

    /**
     * Overload by task guid instead of numeric id.
     */
    TaskModel getTaskModel(String taskGuid, Long tenantId);

    /**
     * Takes no tenant id.
     */
    List<TaskModel> getLineageTask();

    void deleteTaskInDb(TaskModel taskModel);
}
