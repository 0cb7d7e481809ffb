/*
 * Declares a MyBatis-Plus service over TaskInstanceDagNodeDO rows, with two operations keyed by a
 * task instance id.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.airflow.TaskInstanceDagNodeDO;
import com.rallavex.bigmeta.service.dto.TaskInstanceDagNodeDTO;
import com.baomidou.mybatisplus.extension.service.IService;

public interface TaskInstanceDagNodeService extends IService<TaskInstanceDagNodeDO> {

    /**
     * The channel number is passed as a String.
     */
    void finishChannels(String curChannelNum, String nodeType, String instanceId);

    /**
     * Returns a TaskInstanceDagNodeDTO for the instance and SQL type.
     */
    TaskInstanceDagNodeDTO loopForFindDagNodeStatus(String instanceId,
            String sqlType);
}
