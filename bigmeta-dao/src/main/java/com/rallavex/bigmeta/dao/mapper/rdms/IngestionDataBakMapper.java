package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.graphservice.IngestionDataBakDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * IngestionDataBakMapper。
 */
public interface IngestionDataBakMapper extends BaseMapper<IngestionDataBakDO> {


}
