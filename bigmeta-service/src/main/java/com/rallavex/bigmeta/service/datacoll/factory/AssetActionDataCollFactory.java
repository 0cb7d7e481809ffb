/*
 * Declares three ways to build an AssetActionDataColl: from an intersect command, from a baseline
 * command, or directly from one asset id.
 */
package com.rallavex.bigmeta.service.datacoll.factory;

import com.rallavex.bigmeta.datacoll.asset.AssetActionDataColl;
import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.service.datacoll.cmd.BaseLineActionAssetDataCollCmd;
import com.rallavex.bigmeta.service.datacoll.cmd.IntersectActionAssetDataCollCmd;

public interface AssetActionDataCollFactory {
    
    AssetActionDataColl construct(IntersectActionAssetDataCollCmd cmd);
    
    AssetActionDataColl construct(BaseLineActionAssetDataCollCmd cmd);
    
    AssetActionDataColl construct(AssetId assetId);
}
