/*
 * Contract that judges how a follow asset relates to a master asset and returns the decision.
 */
package com.rallavex.bigmeta.biz.datacoll.manager;

import com.rallavex.bigmeta.datacoll.asset.AssetRelationDecideDataColl;
import com.rallavex.bigmeta.lineage.AssetId;

public interface AssetDataCollDecideManager {
    
    AssetRelationDecideDataColl decide(AssetId followAssetId, AssetId masterAssetId);
}
