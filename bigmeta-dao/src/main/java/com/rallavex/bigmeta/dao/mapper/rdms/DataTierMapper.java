package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.tier.DataTierDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * DataTierMapper 接口定义。
 *
 * <p>负责数据等级表的数据库操作。</p>
 */
public interface DataTierMapper extends BaseMapper<DataTierDO> {
}
