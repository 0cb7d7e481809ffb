/*
 * Contract that builds an AssetJointDataColl from a command pairing an asset with its joint line
 * asset.
 */
package com.rallavex.bigmeta.biz.datacoll.manager;

import com.rallavex.bigmeta.datacoll.asset.AssetJointDataColl;
import com.rallavex.bigmeta.service.datacoll.cmd.JointAssetDataCollCmd;

public interface AssetJointDataCollManager {
    
    AssetJointDataColl joint(JointAssetDataCollCmd jointAssetDataCollCmd);
}
