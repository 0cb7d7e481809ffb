/*
 * Contract for collecting AssetDataColl records: mockTrace and partTrace take a starting asset and
 * return nothing, while partDiffuse and whole return lists.
 */
package com.rallavex.bigmeta.biz.datacoll.manager;

import com.rallavex.bigmeta.datacoll.asset.AssetDataColl;
import com.rallavex.bigmeta.lineage.AssetId;

import java.util.List;

/**
 * 数据资产数据采集识别器
 *
 */
public interface AssetDataCollIdentifyManager {
    
    void mockTrace(AssetId assetId);
    
    void partTrace(AssetId assetId);

    List<AssetDataColl> partDiffuse();

    List<AssetDataColl> whole();
}
