package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.task.TaskDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * TaskMapper。
 */
public interface TaskMapper extends BaseMapper<TaskDO> {


}
