/*
 * Builds the record for one asset reached by an alter-impact analysis, tying it to the one
 * upstream asset it was reached from, that relation type and the depth.
 */
package com.rallavex.bigmeta.service.assetalteraffectanalyse.factory.impl;

import com.rallavex.bigmeta.assetaffectanalyse.AffectedAsset;
import com.rallavex.bigmeta.assetaffectanalyse.AlterAffectedAssetContext;
import com.rallavex.bigmeta.assetaffectanalyse.AssetRelationType;
import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.factory.AffectedAssetFactory;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

/**
 * AffectedAsset构造工厂
 */
@Component
public class AffectedAssetFactoryImpl implements AffectedAssetFactory {

    @Override
    public AffectedAsset alterConstruct(AssetId affectedAssetId, AssetId upstreamAssetId, AssetRelationType upstreamRelationType, int analyseDepth) {
        AffectedAsset affectedAsset = new AffectedAsset();
        affectedAsset.setAffectedAssetId(affectedAssetId);
        AlterAffectedAssetContext alterAffectedAssetContext = new AlterAffectedAssetContext();
        // The upstream ids and relation types are one-element sets, because the context type holds
        // sets; for example alterConstruct(B, A, r, 2) gives B with upstream {A} and relation
        // types {r}.
        alterAffectedAssetContext.setUpstreamAssetIds(Stream.of(upstreamAssetId).collect(Collectors.toSet()));
        alterAffectedAssetContext.setUpstreamRelationTypes(Stream.of(upstreamRelationType).collect(Collectors.toSet()));
        // The given depth is stored as the shortest depth as is, with no comparison to any earlier
        // value.
        alterAffectedAssetContext.setShortestDepth(analyseDepth);
        affectedAsset.setAffectedContext(alterAffectedAssetContext);
        return affectedAsset;
    }
}
