package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.datasource.DatasourceTaskRelationDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * DatasourceTaskRelationMapper 接口定义。
 *
 * <p>负责数据源与任务关系表的数据库操作。</p>
 */
public interface DatasourceTaskRelationMapper extends BaseMapper<DatasourceTaskRelationDO> {
}
