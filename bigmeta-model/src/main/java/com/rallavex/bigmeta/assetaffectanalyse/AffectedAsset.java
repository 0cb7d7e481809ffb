/*
 * One asset reached by an affect analysis: its id, a context describing how it was reached, and a
 * strength type derived from that context.
 */
package com.rallavex.bigmeta.assetaffectanalyse;

import com.rallavex.bigmeta.lineage.AssetId;

import lombok.Data;

/**
 * 受影响的资产
 *
 */
@Data
public class AffectedAsset {

    /**
     * 受影响的资产id
     */
    private AssetId affectedAssetId;

    /**
     * 受影响描述信息
     */
    private AffectedAssetContext affectedContext;

    /**
     * 受影响资产强弱
     */
    private AssetAffectedType affectedType;

    /**
     * 单个受影响资产影响级别分析
     */
    public void affectLevelAnalyze() {
        // Only alter contexts are classified: shortest depth 1 means a direct downstream, giving
        // TASK_ERROR, and any other depth gives DATA_QUALITY. Other or null contexts leave
        // affectedType unchanged.
        if (affectedContext instanceof AlterAffectedAssetContext) {
            AlterAffectedAssetContext alterAffectedAssetContext = (AlterAffectedAssetContext) affectedContext;
            if (alterAffectedAssetContext.getShortestDepth() == 1) {
                affectedType = AssetAffectedType.TASK_ERROR;
            } else {
                affectedType = AssetAffectedType.DATA_QUALITY;
            }
        }
    }
}
