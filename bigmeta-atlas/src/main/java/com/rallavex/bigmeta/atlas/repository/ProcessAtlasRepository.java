/*
 * Fetches process models for one Guid, or for a Guids batch as a map keyed by String.
 */
package com.rallavex.bigmeta.atlas.repository;

import com.rallavex.bigmeta.atlas.model.ProcessAtlasModel;
import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Guids;

import java.util.Map;

public interface ProcessAtlasRepository {

    ProcessAtlasModel findOne(Guid guid);

    Map<String, ProcessAtlasModel> findAll(Guids guids);
}
