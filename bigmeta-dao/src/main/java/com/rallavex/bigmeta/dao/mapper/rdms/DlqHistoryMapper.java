package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.arrange.DlqHistoryDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * DlqHistoryMapper 接口定义。
 */
public interface DlqHistoryMapper extends BaseMapper<DlqHistoryDO> {
}
