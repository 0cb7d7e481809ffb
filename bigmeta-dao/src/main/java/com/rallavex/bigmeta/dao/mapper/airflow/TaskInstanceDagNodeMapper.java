package com.rallavex.bigmeta.dao.mapper.airflow;

import com.rallavex.bigmeta.dao.dataobj.airflow.TaskInstanceDagNodeDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * 任务实例 DAG 节点 Mapper。
 */
public interface TaskInstanceDagNodeMapper extends BaseMapper<TaskInstanceDagNodeDO> {}
