/*
 * Builds a TaskModel through its builder: the id, name and immediatelyIngestion flag are copied,
 * and both configs come from the interface's default methods. A null task gives null. Tenant and
 * initTask are left unset for the caller.
 */
package com.rallavex.bigmeta.controller.web.datasource.converter;

import com.rallavex.bigmeta.biz.model.task.Task;
import com.rallavex.bigmeta.biz.model.task.TaskModel;

import org.springframework.stereotype.Component;

/**
 * task数据转换器
 */
@Component
public class TaskWebConverterImpl implements TaskWebConverter {

    @Override
    public TaskModel task2Model(Task task) {
        if ( task == null ) {
            return null;
        }

        TaskModel.TaskModelBuilder taskModel = TaskModel.builder();

        // buildPipelineConfig and buildScheduleConfig receive the whole task, as the mapping rules
        // specify.
        taskModel.pipelineConfig( buildPipelineConfig( task ) );
        taskModel.scheduleConfig( buildScheduleConfig( task ) );

        taskModel.id( task.getId() );
        taskModel.taskName( task.getTaskName() );
        taskModel.immediatelyIngestion( task.getImmediatelyIngestion() );

        return taskModel.build();
    }
}
