package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.arrange.ArrangeTaskDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * 编排任务 Mapper。
 */
public interface ArrangeTaskMapper extends BaseMapper<ArrangeTaskDO> {
}
