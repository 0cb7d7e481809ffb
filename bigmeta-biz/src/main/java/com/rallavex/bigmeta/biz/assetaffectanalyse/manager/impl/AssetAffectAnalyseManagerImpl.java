/*
 * Runs a change-impact analysis end to end. The result factory builds an AssetAffectAnalyseResult
 * from the command. A querier chosen by the analysed asset's type fills it with affected assets,
 * and then each affected asset computes its affect level. The paging and full variants differ only
 * in the factory method and the querier call used, and both return the object the factory created.
 */
package com.rallavex.bigmeta.biz.assetaffectanalyse.manager.impl;

import com.rallavex.bigmeta.assetaffectanalyse.AffectedAsset;
import com.rallavex.bigmeta.assetaffectanalyse.AffectedAssetQuerierType;
import com.rallavex.bigmeta.assetaffectanalyse.AssetAffectAnalyseResult;
import com.rallavex.bigmeta.biz.assetaffectanalyse.manager.AssetAffectAnalyseManager;
import com.rallavex.bigmeta.biz.assetaffectanalyse.querier.AffectedAssetQuerier;
import com.rallavex.bigmeta.common.exception.AssertUtils;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.lineage.AssetType;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.cmd.AssetAlterAffectAnalyseByAllCmd;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.cmd.AssetAlterAffectAnalyseByPagingCmd;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.factory.AssetAffectAnalyseResultFactory;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class AssetAffectAnalyseManagerImpl implements AssetAffectAnalyseManager {

    /**
     * Holds every AffectedAssetQuerier bean; getQuerier picks one per request by its getType
     * value.
     */
    @Resource
    private List<AffectedAssetQuerier> affectedAssetQuerierList;

    @Resource
    private AssetAffectAnalyseResultFactory assetAffectAnalyseResultFactory;

    @Override
    public AssetAffectAnalyseResult alterAnalyseOfPaging(AssetAlterAffectAnalyseByPagingCmd cmd,
                                                         int pageSize, int pageNum) {
        AssetAffectAnalyseResult affectAnalyseResult = assetAffectAnalyseResultFactory.constructByPaging(cmd);

        getQuerier(affectAnalyseResult)
                .queryOfPaging(affectAnalyseResult, pageSize, pageNum);

        // Runs after the querier, so it covers only the assets the querier put into the result.
        affectAnalyseResult.getAffectedAssets().forEach(AffectedAsset::affectLevelAnalyze);

        return affectAnalyseResult;
    }

    @Override
    public AssetAffectAnalyseResult alterAnalyseOfAll(AssetAlterAffectAnalyseByAllCmd cmd) {
        AssetAffectAnalyseResult affectAnalyseResult = assetAffectAnalyseResultFactory.constructByAll(cmd);

        getQuerier(affectAnalyseResult).query(affectAnalyseResult);

        affectAnalyseResult.getAffectedAssets().forEach(AffectedAsset::affectLevelAnalyze);

        return affectAnalyseResult;
    }

    private AffectedAssetQuerier getQuerier(AssetAffectAnalyseResult affectAnalyseResult){
        List<AffectedAssetQuerier> queriers = affectedAssetQuerierList.stream().filter(item -> {
            // Maps the analysed asset type to a querier type: TABLE needs the table querier and
            // COLUMN needs the column querier.
            if(affectAnalyseResult.getAssetId().getType() == AssetType.TABLE){
                return item.getType() == AffectedAssetQuerierType.TABLE_ALTER_AFFECTED_ASSET_QUERIER;
            } else if(affectAnalyseResult.getAssetId().getType() == AssetType.COLUMN){
                return item.getType() == AffectedAssetQuerierType.COLUMN_ALTER_AFFECTED_ASSET_QUERIER;
            }
            // Any other asset type throws from inside the filter on the first querier tested; with
            // an empty list the lambda never runs, and the check below reports the problem
            // instead.
            throw new BigMetaException(SystemErrorCode.UNKNOWN_ERROR);
        }).collect(Collectors.toList());
        AssertUtils.isNotEmpty(queriers, SystemErrorCode.UNKNOWN_ERROR, "查询器为空");
        // If several beans report the same type, the first one in the injected list order is used.
        return queriers.get(0);
    }
}
