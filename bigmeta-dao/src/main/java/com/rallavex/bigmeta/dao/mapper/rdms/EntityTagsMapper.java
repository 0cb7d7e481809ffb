package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTagsDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * EntityTagsDO Mapper。
 */
public interface EntityTagsMapper extends BaseMapper<EntityTagsDO> {

}
