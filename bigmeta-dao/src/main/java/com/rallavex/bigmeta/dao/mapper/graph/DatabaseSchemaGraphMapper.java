package com.rallavex.bigmeta.dao.mapper.graph;

import com.rallavex.aleph.core.mapper.VMapper;
import com.rallavex.bigmeta.dao.dataobj.graphservice.DatabaseSchemaVertexDO;

/**
 * DatabaseSchema Graph Mapper。
 */
public interface DatabaseSchemaGraphMapper extends VMapper<DatabaseSchemaVertexDO, String> {}
