/*
 * Request body for creating a datasource together with its collection tasks; bean validation
 * requires the datasource, while the task list may be null.
 */
package com.rallavex.bigmeta.controller.web.datasource.request;

import com.rallavex.bigmeta.biz.model.datasource.Datasource;
import com.rallavex.bigmeta.biz.model.task.Task;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CreateRequest {

    /**
     * 要创建的数据源信息
     */
    @NotNull(message = "datasource info cannot be null")
    private Datasource datasource;

    /**
     * 要创建的数据源的采集任务
     */
    private List<? extends Task> tasks;
}
