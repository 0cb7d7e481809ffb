/*
 * Contract turning one table guid, or a set of them, into a list of AssetDataColl records.
 */
package com.rallavex.bigmeta.biz.datacoll.manager;

import com.rallavex.bigmeta.datacoll.asset.AssetDataColl;

import java.util.List;
import java.util.Set;

/**
 * 数据资产数据生成资产识别器
 *
 */
public interface AssetDataCollRecognizeManager {
    
    List<AssetDataColl> recognize(String tableGuid);

    List<AssetDataColl> batchRecognize(Set<String> tableGuids);
}
