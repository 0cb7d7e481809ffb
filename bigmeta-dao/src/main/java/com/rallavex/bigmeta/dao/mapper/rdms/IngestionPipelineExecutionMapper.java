package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.ingestion.IngestionPipelineExecutionDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * IngestionPipelineExecutionMapper。
 */
public interface IngestionPipelineExecutionMapper extends BaseMapper<IngestionPipelineExecutionDO> {


}
