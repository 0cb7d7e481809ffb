/*
 * Contract for change-impact analysis of an asset: one call returns a single page of affected
 * assets for a paging command, page size and page number, and the other runs the analysis for an
 * all-assets command.
 */
package com.rallavex.bigmeta.biz.assetaffectanalyse.manager;

import com.rallavex.bigmeta.assetaffectanalyse.AssetAffectAnalyseResult;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.cmd.AssetAlterAffectAnalyseByAllCmd;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.cmd.AssetAlterAffectAnalyseByPagingCmd;

public interface AssetAffectAnalyseManager {
    /**
     * 变更影响分析 分页返回
     * @param cmd
     * @param pageSize
     * @param pageNum
     * @return
     */
    AssetAffectAnalyseResult alterAnalyseOfPaging(AssetAlterAffectAnalyseByPagingCmd cmd,
                                                  int pageSize, int pageNum);

    /**
     * 变更影响分析
     * @param cmd
     * @return
     */
    AssetAffectAnalyseResult alterAnalyseOfAll(AssetAlterAffectAnalyseByAllCmd cmd);



}
