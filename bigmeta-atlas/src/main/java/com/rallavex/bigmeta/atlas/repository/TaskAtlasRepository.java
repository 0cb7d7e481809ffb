/*
 * Fetches task models for a single Guid, or a String-keyed map for a Guids batch.
 */
package com.rallavex.bigmeta.atlas.repository;

import com.rallavex.bigmeta.atlas.model.TaskAtlasModel;
import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Guids;

import java.util.Map;

public interface TaskAtlasRepository {

    TaskAtlasModel findOne(Guid guid);

    Map<String, TaskAtlasModel> findAll(Guids guids);
}
