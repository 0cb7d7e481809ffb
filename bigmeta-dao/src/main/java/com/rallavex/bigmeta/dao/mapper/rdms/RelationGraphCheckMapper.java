package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.graphservice.RelationGraphCheckDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * RelationGraphCheckMapper。
 */
public interface RelationGraphCheckMapper extends BaseMapper<RelationGraphCheckDO> {


}
