package com.rallavex.bigmeta.dao.mapper.graph;

import com.rallavex.aleph.core.mapper.VMapper;
import com.rallavex.bigmeta.dao.dataobj.graphservice.TableVertexDO;

/**
 * Table Graph Mapper。
 */
public interface TableGraphMapper extends VMapper<TableVertexDO, String> {}
