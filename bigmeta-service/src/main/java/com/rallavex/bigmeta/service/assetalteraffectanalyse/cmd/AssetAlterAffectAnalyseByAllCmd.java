/*
 * Carries the input for a full alter-impact analysis: the changed asset, the change kind and
 * free-form string details; Lombok @Data generates the accessors.
 */
package com.rallavex.bigmeta.service.assetalteraffectanalyse.cmd;

import com.rallavex.bigmeta.assetaffectanalyse.AlterOperateType;
import com.rallavex.bigmeta.lineage.AssetId;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class AssetAlterAffectAnalyseByAllCmd {

    /**
     * 发生变更的资产id
     */
    private AssetId assetId;

    /**
     * 变更操作类型
     */
    private AlterOperateType alterOperateType;

    /**
     * 更多分析信息
     */
    private Map<String,String> analyseInfo = new HashMap<>();

}
