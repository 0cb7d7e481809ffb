/*
 * Strategy for filling an analysis result with downstream affected assets: queryOfPaging stops
 * once the requested page is full, query runs to the result's depth limit, and getType lets the
 * manager choose an implementation.
 */
package com.rallavex.bigmeta.biz.assetaffectanalyse.querier;

import com.rallavex.bigmeta.assetaffectanalyse.AffectedAssetQuerierType;
import com.rallavex.bigmeta.assetaffectanalyse.AssetAffectAnalyseResult;

public interface AffectedAssetQuerier {

    /**
     * 影响分析查询器 分页查找直接和间接影响
     * @param affectAnalyseResult
     * @param pageSize
     * @param pageNum
     */
    void queryOfPaging(AssetAffectAnalyseResult affectAnalyseResult, int pageSize, int pageNum);

    /**
     * 正常的影响分析，剪枝
     * @param affectAnalyseResult
     */
    void query(AssetAffectAnalyseResult affectAnalyseResult);

    AffectedAssetQuerierType getType();
}
