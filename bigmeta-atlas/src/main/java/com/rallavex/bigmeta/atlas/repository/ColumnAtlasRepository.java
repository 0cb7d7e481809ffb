/*
 * Looks up column models by Guid, singly or as a String-keyed map for a Guids batch.
 */
package com.rallavex.bigmeta.atlas.repository;

import com.rallavex.bigmeta.atlas.model.ColumnAtlasModel;
import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Guids;

import java.util.Map;

public interface ColumnAtlasRepository {

    ColumnAtlasModel findOne(Guid guid);

    Map<String, ColumnAtlasModel> findAll(Guids guids);
}
