package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.classification.ClassificationDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * ClassificationMapper 接口定义。
 *
 * <p>负责分类表的数据库操作。</p>
 */
public interface ClassificationMapper extends BaseMapper<ClassificationDO> {
}
