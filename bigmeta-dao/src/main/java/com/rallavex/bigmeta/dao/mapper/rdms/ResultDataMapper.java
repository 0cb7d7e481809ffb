package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.graphservice.ResultDataDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * ResultDataMapper。
 */
public interface ResultDataMapper extends BaseMapper<ResultDataDO> {


}
