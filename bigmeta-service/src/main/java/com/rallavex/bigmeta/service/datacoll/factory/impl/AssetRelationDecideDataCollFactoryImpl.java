package com.rallavex.bigmeta.service.datacoll.factory.impl;

import com.rallavex.bigmeta.datacoll.asset.AssetActionDataColl;
import com.rallavex.bigmeta.datacoll.asset.AssetRelationDecideDataColl;
import com.rallavex.bigmeta.service.datacoll.factory.AssetRelationDecideDataCollFactory;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Stateless Spring component that wraps a caller's list of action data collections in a new
 * AssetRelationDecideDataColl. Each call builds a separate result.
 */
@Component
public class AssetRelationDecideDataCollFactoryImpl implements AssetRelationDecideDataCollFactory {

    @Override
    public AssetRelationDecideDataColl construct(List<AssetActionDataColl> actionDataCollList) {
        AssetRelationDecideDataColl assetRelationDecideDataColl = new AssetRelationDecideDataColl();
        // The list goes to the setter without any check, so an empty or null list is handed on
        // just as received.
        assetRelationDecideDataColl.setActionDataCollList(actionDataCollList);
        return assetRelationDecideDataColl;
    }

}
