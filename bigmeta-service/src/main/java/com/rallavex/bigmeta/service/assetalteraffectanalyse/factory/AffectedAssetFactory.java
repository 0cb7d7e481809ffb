package com.rallavex.bigmeta.service.assetalteraffectanalyse.factory;

import com.rallavex.bigmeta.assetaffectanalyse.AffectedAsset;
import com.rallavex.bigmeta.assetaffectanalyse.AssetRelationType;
import com.rallavex.bigmeta.lineage.AssetId;

/**
 * Builds an affected asset from exactly one upstream asset and one relation type. Each call
 * records a single path.
 */
public interface AffectedAssetFactory {

    /**
     * 构造受变更影响的资产
     *
     * @param affectedAssetId 受影响的资产id
     * @param upstreamAssetId 上游资产id
     * @param upstreamRelationType 与上游资产的关系类型
     * @param analyseDepth 分析深度
     * @return 受影响的资产
     */
    AffectedAsset alterConstruct(AssetId affectedAssetId, AssetId upstreamAssetId, AssetRelationType upstreamRelationType, int analyseDepth);


}
