package com.rallavex.bigmeta.dao.dataobj.airflow;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 任务实例DAG图节点: the state of one node of a task instance's DAG. config is a JSON string
 * (it holds channelCnt); finishChannels is the comma-joined list of channels reported finished.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@TableName(value = "bigmeta_task_instance_dag_node", autoResultMap = true)
public class TaskInstanceDagNodeDO extends BaseDO {
    private String taskId;
    private String instanceId;
    private String nodeType;
    private String status;
    private String config;
    private String finishChannels;
}
