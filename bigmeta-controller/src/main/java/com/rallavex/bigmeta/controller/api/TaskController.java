/*
 * Answers task lookups: the ingestion task name for a datasource code and task type, taken from
 * TaskManager, and the configured channel count.
 */
package com.rallavex.bigmeta.controller.api;

import com.rallavex.bigmeta.biz.manager.TaskManager;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/task")
public class TaskController {

    /**
     * Read from the ingestion.channelCnt property with no default, so startup fails if the
     * property cannot be resolved.
     */
    @Value("${ingestion.channelCnt}")
    private String channelCnt;

    @Resource
    private TaskManager taskManager;


    @GetMapping("/queryIngestionTaskName")
    public String queryIngestionTaskName(@RequestParam String datasourceCode, @RequestParam String taskType) {
        return taskManager.queryTaskNameByDatasourceCode(datasourceCode, taskType);
    }

    @GetMapping("/queryChannelCnt")
    public Integer queryChannelCnt(@RequestParam(required = false) String taskType){

        // taskType is ignored. The property string is parsed on each call, so a non-numeric value
        // throws NumberFormatException here rather than at startup.
        return Integer.valueOf(channelCnt);
    }
}
