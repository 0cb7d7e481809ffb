/*
 * Turns an analysis command into an alter-event result: both methods set the asset id, mark the
 * event as ALTER_EVENT and put the change type's code in the result context, then add either the
 * depth or the caller's extra details.
 */
package com.rallavex.bigmeta.service.assetalteraffectanalyse.factory.impl;

import com.rallavex.bigmeta.assetaffectanalyse.AffectAnalyseEventType;
import com.rallavex.bigmeta.assetaffectanalyse.AssetAffectAnalyseResult;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.cmd.AssetAlterAffectAnalyseByAllCmd;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.cmd.AssetAlterAffectAnalyseByPagingCmd;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.factory.AssetAffectAnalyseResultFactory;

import org.springframework.stereotype.Component;

/**
 * AssetAffectAnalyseResult构造工厂
 */
@Component
public class AssetAffectAnalyseResultFactoryImpl implements AssetAffectAnalyseResultFactory {

    @Override
    public AssetAffectAnalyseResult constructByPaging(AssetAlterAffectAnalyseByPagingCmd cmd) {
        AssetAffectAnalyseResult assetAffectAnalyseResult = new AssetAffectAnalyseResult();
        assetAffectAnalyseResult.setAssetId(cmd.getAssetId());
        assetAffectAnalyseResult.setAffectAnalyseEventType(AffectAnalyseEventType.ALTER_EVENT);
        // getAlterOperateType() must be non-null, since its code is read directly here and in
        // constructByAll.
        assetAffectAnalyseResult.addAffectAnalyseContext("alterOperateType", cmd.getAlterOperateType().getCode());
        // The depth goes in as the int value, so a command whose depth was never set records 0.
        assetAffectAnalyseResult.addAffectAnalyseContext("analyseDepth", cmd.getAnalyseDepth());
        return assetAffectAnalyseResult;
    }

    @Override
    public AssetAffectAnalyseResult constructByAll(AssetAlterAffectAnalyseByAllCmd cmd) {
        AssetAffectAnalyseResult assetAffectAnalyseResult = new AssetAffectAnalyseResult();
        assetAffectAnalyseResult.setAssetId(cmd.getAssetId());
        assetAffectAnalyseResult.setAffectAnalyseEventType(AffectAnalyseEventType.ALTER_EVENT);
        assetAffectAnalyseResult.addAffectAnalyseContext("alterOperateType", cmd.getAlterOperateType().getCode());
        // Every analyseInfo entry goes into the same context, after the alterOperateType entry was
        // added.
        assetAffectAnalyseResult.addAffectAnalyseContexts(cmd.getAnalyseInfo());
        return assetAffectAnalyseResult;
    }
}
