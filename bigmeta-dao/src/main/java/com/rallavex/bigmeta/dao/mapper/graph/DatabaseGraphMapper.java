package com.rallavex.bigmeta.dao.mapper.graph;

import com.rallavex.aleph.core.mapper.VMapper;
import com.rallavex.bigmeta.dao.dataobj.graphservice.DatabaseVertexDO;

/**
 * Database Graph Mapper。
 */
public interface DatabaseGraphMapper extends VMapper<DatabaseVertexDO, String> {}
