/*
 * Spring component that creates a new AssetActionDataColl on each call to any of its three
 * construct methods. The baseline and asset-id variants differ only in where the asset id comes
 * from: the command's getAssetId or the argument itself. No state is kept between calls, so the
 * methods can be called in any order.
 */
package com.rallavex.bigmeta.service.datacoll.factory.impl;

import com.rallavex.bigmeta.datacoll.asset.AssetActionDataColl;
import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.service.datacoll.cmd.BaseLineActionAssetDataCollCmd;
import com.rallavex.bigmeta.service.datacoll.cmd.IntersectActionAssetDataCollCmd;
import com.rallavex.bigmeta.service.datacoll.factory.AssetActionDataCollFactory;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class AssetActionDataCollFactoryImpl implements AssetActionDataCollFactory {

    @Override
    public AssetActionDataColl construct(IntersectActionAssetDataCollCmd cmd) {
        AssetActionDataColl assetActionDataColl = new AssetActionDataColl();
        
        List<AssetId> assetIds = new ArrayList<>();
        assetIds.add(cmd.getMasterAssetId());
        assetIds.add(cmd.getFollowAssetId());
        return assetActionDataColl;
    }

    @Override
    public AssetActionDataColl construct(BaseLineActionAssetDataCollCmd cmd) {
        AssetActionDataColl assetActionDataColl = new AssetActionDataColl();
        assetActionDataColl.setAssetId(cmd.getAssetId());
        return assetActionDataColl;
    }

    @Override
    public AssetActionDataColl construct(AssetId assetId) {
        AssetActionDataColl assetActionDataColl = new AssetActionDataColl();
        assetActionDataColl.setAssetId(assetId);
        return assetActionDataColl;
    }

}
