package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.datasource.DatasourceDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * DatasourceMapper 接口定义。
 *
 * <p>负责数据源（datasource）表的数据库操作。</p>
 */
public interface DatasourceMapper extends BaseMapper<DatasourceDO> {
}
