/*
 * Holds one DAG node of a task instance: its node type, the instance id and a CheckDagNodeEnum
 * status, built through the Lombok builder or constructors.
 */
package com.rallavex.bigmeta.service.dto;

import com.rallavex.bigmeta.graphservice.enums.CheckDagNodeEnum;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 任务实例DAG节点状态
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskInstanceDagNodeDTO {

    private String nodeType;

    private String instanceId;

    private CheckDagNodeEnum status;
}
