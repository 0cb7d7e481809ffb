package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.classification.ClassificationDirectoryDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * ClassificationDirectoryMapper 接口定义。
 *
 * <p>负责分类目录表的数据库操作。</p>
 */
public interface ClassificationDirectoryMapper extends BaseMapper<ClassificationDirectoryDO> {
}
