/*
 * Declares how one asset id and its list of data collections are combined into a single
 * AssetDataColl.
 */
package com.rallavex.bigmeta.service.datacoll.factory;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.asset.AssetDataColl;
import com.rallavex.bigmeta.lineage.AssetId;

import java.util.List;

public interface AssetDataCollFactory {

    AssetDataColl construct(AssetId assetId, List<BaseDataColl> dataCollList);
}
