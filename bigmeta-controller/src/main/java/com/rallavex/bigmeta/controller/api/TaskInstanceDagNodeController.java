/*
 * Exposes REST endpoints that keep per-node status records of a DAG task instance, identified by
 * instance id plus node type. The /init endpoint inserts a record with the request's config stored
 * as JSON text. The /modify endpoint rewrites the status of matching records, and /status asks the
 * service for a node's status. The /finishChannel endpoint passes a channel count to the service.
 * Results go back as the plain strings "success" or "error", not as HTTP status codes.
 */
package com.rallavex.bigmeta.controller.api;

import com.rallavex.bigmeta.controller.api.request.TaskInstanceDagNodeRequest;
import com.rallavex.bigmeta.dao.dataobj.airflow.TaskInstanceDagNodeDO;
import com.rallavex.bigmeta.graphservice.enums.CheckDagNodeEnum;
import com.rallavex.bigmeta.service.TaskInstanceDagNodeService;
import com.rallavex.bigmeta.service.dto.TaskInstanceDagNodeDTO;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/taskInstance/dag/node")
public class TaskInstanceDagNodeController {
    /**
     * Shared by all four endpoints for saving, updating and looking up node records.
     */
    @Autowired
    TaskInstanceDagNodeService taskInstanceDagNodeService;
    @PostMapping("/init")
    public void initTaskNodeStatus(@RequestBody TaskInstanceDagNodeRequest taskInstanceDagNodeRequest) {
        // dagNode stays null only when serialization throws, and the method then exits before save
        // is reached.
        TaskInstanceDagNodeDO dagNode = null;
        try {
            // The task id is always the fixed literal; only instance id, node type, status and
            // config come from the request. A new ObjectMapper is created on each call to turn the
            // config into JSON.
            dagNode = TaskInstanceDagNodeDO.builder()
                .taskId("batch_ingestion_dag")
                .instanceId(taskInstanceDagNodeRequest.getInstanceId())
                .nodeType(taskInstanceDagNodeRequest.getNodeType())
                .status(taskInstanceDagNodeRequest.getStatus())
                .config(new ObjectMapper().writeValueAsString(taskInstanceDagNodeRequest.getConfig()))
                .build();
        } catch (JsonProcessingException e) {
            // A serialization failure is rethrown unchecked, so the request fails.
            throw new RuntimeException(e);
        }
        this.taskInstanceDagNodeService.save(dagNode);

    }

    @PostMapping("/modify")
    public String modifyTaskNodeStatus(@RequestBody TaskInstanceDagNodeRequest taskInstanceDagNodeRequest) {
        // The one wrapper carries both the row filter (eq) and the column to overwrite (set).
        LambdaUpdateWrapper<TaskInstanceDagNodeDO> lambdaUpdateWrapper = new LambdaUpdateWrapper<>();
        // A row changes only when both node type and instance id match. Every such row gets the
        // new status, and no other column is touched.
        lambdaUpdateWrapper
            .eq(TaskInstanceDagNodeDO::getNodeType, taskInstanceDagNodeRequest.getNodeType())
            .eq(TaskInstanceDagNodeDO::getInstanceId,taskInstanceDagNodeRequest.getInstanceId())
            .set(TaskInstanceDagNodeDO::getStatus, taskInstanceDagNodeRequest.getStatus());
         if(this.taskInstanceDagNodeService.update(lambdaUpdateWrapper)){
            return "success";
         }
         return "error";
    }

    @GetMapping("/status")
    public String loopTaskNodeStatus(@RequestParam(value="instanceId",required = true) String instanceId,
                                      @RequestParam(value="sqlType",required = true) String sqlType){
        TaskInstanceDagNodeDTO taskInstanceDagNodeDTO = this.taskInstanceDagNodeService.loopForFindDagNodeStatus(instanceId, sqlType);
        // Only CheckDagNodeEnum.SUCCESS maps to "success"; any other status gives "error".
        // Comparing with == is enough because enum constants are singletons.
        if(CheckDagNodeEnum.SUCCESS==taskInstanceDagNodeDTO.getStatus()){
            return "success";
        }
        return "error";
    }

    /**
     * 标记当前作业执行完成，修改通道数
     */
    @PostMapping("/finishChannel")
    public void finishChannels(@RequestBody TaskInstanceDagNodeRequest taskInstanceDagNodeRequest) {
        // The service receives the arguments in the order channel count, node type, instance id.
        this.taskInstanceDagNodeService.finishChannels(taskInstanceDagNodeRequest.getCurChannelNum(),taskInstanceDagNodeRequest.getNodeType(),taskInstanceDagNodeRequest.getInstanceId());
    }

}
