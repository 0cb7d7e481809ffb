/*
 * Fetches SQL models for a single Guid, or a map of them for a Guids batch.
 */
package com.rallavex.bigmeta.atlas.repository;

import com.rallavex.bigmeta.atlas.model.SqlAtlasModel;
import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Guids;

import java.util.Map;

public interface SqlAtlasRepository {

    SqlAtlasModel findOne(Guid guid);

    Map<String, SqlAtlasModel> findAll(Guids guids);
}
