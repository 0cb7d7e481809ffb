package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.classification.ClassificationTierRelationDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * ClassificationTierRelationMapper 接口定义。
 *
 * <p>负责分类与数据等级关系表的数据库操作。</p>
 */
public interface ClassificationTierRelationMapper extends BaseMapper<ClassificationTierRelationDO> {
}
