package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.ingestion.IngestionPipelineDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * IngestionPipelineMapper。
 */
public interface IngestionPipelineMapper extends BaseMapper<IngestionPipelineDO> {


}
