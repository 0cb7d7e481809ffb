/*
 * Describes how an asset was reached by a change: the upstream asset ids, the relation types along
 * the path, and the shortest path depth. When the same asset is reached again, merger folds the
 * other context into this one.
 */
package com.rallavex.bigmeta.assetaffectanalyse;

import com.rallavex.bigmeta.lineage.AssetId;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;

/**
 * 变更导致受影响资产上下文
 *
 */
@Data
public class AlterAffectedAssetContext implements AffectedAssetContext {

    /**
     * Sets are unioned, so duplicates collapse by AssetId and AssetRelationType equality, and
     * depth keeps the minimum; for example, depths 3 and 2 merge to 2.
     */
    public void merger(AlterAffectedAssetContext alterAffectedAssetContext) {
        mergerUpstreamAssetId(alterAffectedAssetContext.getUpstreamAssetIds());
        mergerUpstreamRelationTypes(alterAffectedAssetContext.getUpstreamRelationTypes());
        mergerShortestDepth(alterAffectedAssetContext.getShortestDepth());
    }

    public void mergerShortestDepth(int shortestDepth) {
        // Never-set depth is 0, which wins every min.
        this.shortestDepth = Math.min(this.shortestDepth, shortestDepth);
    }

    public void mergerUpstreamAssetId(Set<AssetId> assetIdList) {
        this.upstreamAssetIds.addAll(assetIdList);
    }

    public void mergerUpstreamRelationTypes(Set<AssetRelationType> assetRelationTypeList) {
        this.upstreamRelationTypes.addAll(assetRelationTypeList);
    }

    /**
     * 上游资产ID列表
     */
    private Set<AssetId> upstreamAssetIds = new HashSet<>();
    /**
     * 受影响的最短路径深度
     */
    private int shortestDepth;


    /**
     * 受影响路径类型
     */
    private Set<AssetRelationType> upstreamRelationTypes = new HashSet<>();
}
