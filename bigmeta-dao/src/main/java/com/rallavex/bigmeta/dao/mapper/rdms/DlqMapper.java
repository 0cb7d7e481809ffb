package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.arrange.DlqDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * DlqMapper 接口定义。
 */
public interface DlqMapper extends BaseMapper<DlqDO> {
}
