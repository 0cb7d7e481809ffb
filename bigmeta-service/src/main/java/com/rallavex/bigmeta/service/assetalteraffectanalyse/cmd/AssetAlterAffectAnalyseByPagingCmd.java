/*
 * Carries the input for a depth-limited alter-impact analysis: the changed asset, the change kind
 * and a depth, which is 0 if never set.
 */
package com.rallavex.bigmeta.service.assetalteraffectanalyse.cmd;

import com.rallavex.bigmeta.assetaffectanalyse.AlterOperateType;
import com.rallavex.bigmeta.lineage.AssetId;

import lombok.Data;

@Data
public class AssetAlterAffectAnalyseByPagingCmd {

    /**
     * 发生变更的资产id
     */
    private AssetId assetId;

    /**
     * 变更操作类型
     */
    private AlterOperateType alterOperateType;

    /**
     * 分析深度
     */
    private int analyseDepth;

}
