package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.source.MetatypeMappingDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * MetatypeMappingMapper。
 */
public interface MetatypeMappingMapper extends BaseMapper<MetatypeMappingDO> {

}
