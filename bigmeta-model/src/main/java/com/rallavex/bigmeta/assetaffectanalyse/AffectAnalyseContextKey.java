package com.rallavex.bigmeta.assetaffectanalyse;

/**
 * 影响分析上下文信息key
 *
 */
public interface AffectAnalyseContextKey {

    /**
     * 影响分析深度
     */
    String ANALYSE_DEPTH = "analyseDepth";

    /**
     * 变更操作类型
     */
    String ALTER_OPERATE_TYPE = "alterOperateType";

    /**
     * 受影响资产数量上限
     */
    String AFFECTED_ASSET_COUNT_LIMIT = "affectedAssetCountLimit";

    /**
     * 受影响资产分析深度上限
     */
    String AFFECTED_ASSET_ANALYSE_DEPTH_LIMIT = "affectedAssetAnalyseDepthLimit";

    /**
     * 是否下一页
     */
    String IS_NEXT_PAGE = "isNextPage";
}
