package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.airflow.TaskInstanceDagNodeDO;
import com.rallavex.bigmeta.service.dto.TaskInstanceDagNodeDTO;
import com.baomidou.mybatisplus.extension.service.IService;

public interface TaskInstanceDagNodeService extends IService<TaskInstanceDagNodeDO> {

    /**
     * All three keys, logicDate included, are Strings.
     */
    void finishChannels(String logicDate, String dagId, String channel);

    /**
     * parentTaskLike is passed alongside the current dag id.
     */
    TaskInstanceDagNodeDTO loopForFindDagNodeStatus(String currentDagId,
            String parentTaskLike);
}
