/*
 * Fetches table models for a single Guid, or a String-keyed map of them for a Guids batch.
 */
package com.rallavex.bigmeta.atlas.repository;

import com.rallavex.bigmeta.atlas.model.TableAtlasModel;
import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Guids;

import java.util.Map;

public interface TableAtlasRepository {

    TableAtlasModel findOne(Guid guid);

    Map<String, TableAtlasModel> findAll(Guids guids);
}
