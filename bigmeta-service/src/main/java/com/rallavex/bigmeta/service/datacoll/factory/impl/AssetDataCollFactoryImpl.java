/*
 * Spring component that wraps an asset's data collections in a new AssetDataColl. A single
 * collection is attached as it is, while any other count is first merged under one
 * UnionDataOpColl. The asset id is then set on the wrapper.
 */
package com.rallavex.bigmeta.service.datacoll.factory.impl;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.asset.AssetDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.UnionDataOpColl;
import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.service.datacoll.factory.AssetDataCollFactory;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class AssetDataCollFactoryImpl implements AssetDataCollFactory {

    @Override
    public AssetDataColl construct(AssetId assetId, List<BaseDataColl> dataCollList) {
        BaseDataColl dataColl = null;
        // With one element, the union node is skipped, so a list of 1 stays a plain collection. A
        // list of 3 becomes a union with 3 children. An empty list also takes the else branch. A
        // null list fails here on size().
        if (dataCollList.size() == 1) {
            dataColl = dataCollList.get(0);
        } else {
            UnionDataOpColl unionDataOpColl = new UnionDataOpColl();
            unionDataOpColl.addChildren(dataCollList);
            dataColl = unionDataOpColl;
        }
        AssetDataColl assetDataColl = new AssetDataColl();
        assetDataColl.setDataColl(dataColl);
        assetDataColl.setAssetId(assetId);
        return assetDataColl;
    }

}
