package com.rallavex.bigmeta.dao.mapper.graph;

import com.rallavex.aleph.core.mapper.VMapper;
import com.rallavex.bigmeta.dao.dataobj.graphservice.ColumnVertexDO;

/**
 * Column Graph Mapper。
 */
public interface ColumnGraphMapper extends VMapper<ColumnVertexDO, String> {}
