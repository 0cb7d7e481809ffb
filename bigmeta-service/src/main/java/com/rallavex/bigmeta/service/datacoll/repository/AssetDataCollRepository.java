/*
 * Declares a store of data collections by asset id, with single and batch writes, a load by id,
 * and a clear.
 */
package com.rallavex.bigmeta.service.datacoll.repository;

import com.rallavex.bigmeta.datacoll.asset.AssetDataColl;
import com.rallavex.bigmeta.lineage.AssetId;

import java.util.List;

public interface AssetDataCollRepository {

    void batchStore(List<AssetDataColl> assetDataCollList);

    void store(AssetDataColl assetDataColl);

    AssetDataColl load(AssetId assetId);

    void clear();
}
