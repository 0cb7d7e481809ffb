package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.graphservice.SampleDataDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * SampleDataMapper。
 */
public interface SampleDataMapper extends BaseMapper<SampleDataDO> {


}
