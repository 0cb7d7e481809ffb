package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.classification.DataClassificationDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * DataClassificationMapper 接口定义。
 *
 * <p>负责数据分类表的数据库操作。</p>
 */
@Mapper
public interface DataClassificationMapper extends BaseMapper<DataClassificationDO> {
}
