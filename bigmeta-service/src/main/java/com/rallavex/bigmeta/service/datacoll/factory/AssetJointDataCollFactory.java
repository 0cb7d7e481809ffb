/*
 * Declares how a JointAssetDataCollCmd is turned into an AssetJointDataColl.
 */
package com.rallavex.bigmeta.service.datacoll.factory;

import com.rallavex.bigmeta.datacoll.asset.AssetJointDataColl;
import com.rallavex.bigmeta.service.datacoll.cmd.JointAssetDataCollCmd;

public interface AssetJointDataCollFactory {
    
    AssetJointDataColl construct(JointAssetDataCollCmd cmd);
}
