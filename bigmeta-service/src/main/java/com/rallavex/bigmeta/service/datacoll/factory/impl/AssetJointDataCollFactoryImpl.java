package com.rallavex.bigmeta.service.datacoll.factory.impl;

import com.rallavex.bigmeta.datacoll.asset.AssetJointDataColl;
import com.rallavex.bigmeta.service.datacoll.cmd.JointAssetDataCollCmd;
import com.rallavex.bigmeta.service.datacoll.factory.AssetJointDataCollFactory;

import org.springframework.stereotype.Component;

/**
 * Stateless Spring component that copies two ids from a JointAssetDataCollCmd into a fresh
 * AssetJointDataColl.
 */
@Component
public class AssetJointDataCollFactoryImpl  implements AssetJointDataCollFactory {

    @Override
    public AssetJointDataColl construct(JointAssetDataCollCmd cmd) {
        AssetJointDataColl assetJointDataColl = new AssetJointDataColl();
        // Both ids are copied as they come, with no null check, so a missing id in the command
        // stays missing in the result.
        assetJointDataColl.setAssetId(cmd.getAssetId());
        assetJointDataColl.setJointLineAssetId(cmd.getJointLineAssetId());
        return assetJointDataColl;
    }
}
