/*
 * Finds what a table change affects by walking downstream table lineage level by level, starting
 * from the analysed table. Each level queries both the direct and the indirect downstream tables
 * of the current frontier and adds them to the shared AssetAffectAnalyseResult. Every newly seen
 * table of either kind is carried into the next frontier. queryOfPaging bounds depth by the
 * context's analyseDepth, inclusive, and stops at a full page; query bounds depth by the result's
 * depth limit, exclusive.
 */
package com.rallavex.bigmeta.biz.assetaffectanalyse.querier.impl;

import com.rallavex.bigmeta.assetaffectanalyse.AffectedAsset;
import com.rallavex.bigmeta.assetaffectanalyse.AffectedAssetQuerierType;
import com.rallavex.bigmeta.assetaffectanalyse.AssetAffectAnalyseResult;
import com.rallavex.bigmeta.assetaffectanalyse.AssetRelationType;
import com.rallavex.bigmeta.atlas.service.TableAtlasReadService;
import com.rallavex.bigmeta.biz.assetaffectanalyse.querier.AffectedAssetQuerier;
import com.rallavex.bigmeta.biz.assetaffectanalyse.utils.BatchSearchEnhanceUtils;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.lineage.AssetType;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.factory.AffectedAssetFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class TableAlterAffectedAssetQuerier implements AffectedAssetQuerier {

    @Resource
    private AffectedAssetFactory affectedAssetFactory;

    @Resource
    private TableAtlasReadService tableAtlasReadService;

    /**
     * 分页查询
     *
     * @param affectAnalyseResult
     * @param pageSize
     * @param pageNum
     */
    @Override
    public void queryOfPaging(AssetAffectAnalyseResult affectAnalyseResult, int pageSize, int pageNum) {

        try {
            // Sits inside the try, so even a failure while building the frontier still reaches the
            // paging in finally.
            List<String> needTraverseAssetList = Arrays.asList(affectAnalyseResult.getAssetId().getId());

            // The analyseDepth context entry is unboxed on every pass and must be an Integer; a
            // value of 2 runs levels 1 and 2.
            for (int analyseDepth = 1; analyseDepth <= (int) affectAnalyseResult.getAffectAnalyseContext().get("analyseDepth") && !CollectionUtils.isEmpty(needTraverseAssetList); analyseDepth++) {

                List<AffectedAsset> unTraverseAffectedAssetList = new ArrayList<>();
                List<AffectedAsset> directAffectedAssets = alterBatchConstructByTable(needTraverseAssetList, AssetRelationType.DIRECT, analyseDepth);
                //尚未影响过的资产作为下一层遍历对象
                unTraverseAffectedAssetList.addAll(directAffectedAssets.stream().filter(affectedAsset -> !affectAnalyseResult.checkAlreadyAffected(affectedAsset)).
                        collect(Collectors.toList()));
                //添加再进行分页
                if (!affectAnalyseResult.addAffectedAssets(directAffectedAssets)) {
                    break;
                }
                // A full page stops the walk before this level's indirect lookup.
                if (affectAnalyseResult.checkAffectedAssetPaging(pageSize, pageNum)) {
                    break;
                }

                // Queried from the same frontier as the direct step.
                List<AffectedAsset> indirectAffectedAssets = alterBatchConstructByTable(needTraverseAssetList, AssetRelationType.INDIRECT, analyseDepth);
                // This runs after this level's direct assets were added, so the check already sees
                // them. Unlike in the column querier, indirect tables also feed the next frontier.
                unTraverseAffectedAssetList.addAll(indirectAffectedAssets.stream().filter(affectedAsset -> !affectAnalyseResult.checkAlreadyAffected(affectedAsset)).
                        collect(Collectors.toList()));
                //添加再进行分页
                if (!affectAnalyseResult.addAffectedAssets(indirectAffectedAssets)) {
                    break;
                }
                if (affectAnalyseResult.checkAffectedAssetPaging(pageSize, pageNum)) {
                    break;
                }
                // The next frontier holds the ids of the direct and indirect tables not yet
                // affected; an empty list ends the loop.
                needTraverseAssetList = unTraverseAffectedAssetList.stream().map(item -> item.getAffectedAssetId().getId()).collect(Collectors.toList());
            }
        } finally {
            // Runs after any break or exception, so the result is paged before the method returns.
            affectAnalyseResult.affectedAssetPaging(pageSize, pageNum);
        }
    }

    @Override
    public void query(AssetAffectAnalyseResult affectAnalyseResult) {
        List<String> needTraverseAssetList = Arrays.asList(affectAnalyseResult.getAssetId().getId());
        int analyseDepth = 1;
        // 剪枝的最大的深度
        while (!CollectionUtils.isEmpty(needTraverseAssetList) && analyseDepth < affectAnalyseResult.getAffectAnalyseDepthLimit()) {
            List<AffectedAsset> unTraverseAffectedAssetList = new ArrayList<>();

            List<AffectedAsset> directAffectedAssets = alterBatchConstructByTable(needTraverseAssetList, AssetRelationType.DIRECT, analyseDepth);
            unTraverseAffectedAssetList.addAll(directAffectedAssets.stream().filter(affectedAsset -> !affectAnalyseResult.checkAlreadyAffected(affectedAsset)).
                    collect(Collectors.toList()));
            // A false return ends the walk and skips this level's indirect step.
            if (!affectAnalyseResult.addAffectedAssets(directAffectedAssets)) {
                break;
            }
            List<AffectedAsset> indirectAffectedAssets = alterBatchConstructByTable(needTraverseAssetList, AssetRelationType.INDIRECT, analyseDepth);
            unTraverseAffectedAssetList.addAll(indirectAffectedAssets.stream().filter(affectedAsset -> !affectAnalyseResult.checkAlreadyAffected(affectedAsset)).
                    collect(Collectors.toList()));
            if (!affectAnalyseResult.addAffectedAssets(indirectAffectedAssets)) {
                break;
            }
            // Both kinds of newly seen tables form the next frontier, and the depth advances only
            // after a full level.
            needTraverseAssetList = unTraverseAffectedAssetList.stream().map(item -> item.getAffectedAssetId().getId()).collect(Collectors.toList());
            analyseDepth++;
        }
    }

    /**
     * 批量构建直接或间接影响的表
     *
     * @param needTraverseAssetList
     * @param assetRelationType
     * @param analyseDepth
     * @return
     */
    public List<AffectedAsset> alterBatchConstructByTable(List<String> needTraverseAssetList, AssetRelationType assetRelationType, int analyseDepth) {
        Map<String, Set<String>> assetGuids = new HashMap<>();
        // DIRECT selects the direct-relation traversal and any other relation type falls to the
        // indirect one; both read downstream (OUTPUT).
        if (assetRelationType == AssetRelationType.DIRECT) {
            assetGuids = BatchSearchEnhanceUtils.shardExecuteToSet(SessionUtil.getTenantId(), needTraverseAssetList,
                    (tenantId, list) -> tableAtlasReadService.traverseDirectTableRelationPierceTemp(tenantId, list, DirectionEnum.OUTPUT),
                    10);
        } else {
            assetGuids = BatchSearchEnhanceUtils.shardExecuteToSet(SessionUtil.getTenantId(), needTraverseAssetList,
                    (tenantId, list) -> tableAtlasReadService.traverseIndirectTableRelationPierceTemp(tenantId, list, DirectionEnum.OUTPUT),
                    10);
        }
        List<AffectedAsset> affectedAssetList = new ArrayList<>();
        // Each reached table becomes one AffectedAsset of the given relation type and depth, with
        // the reached table first and the frontier table it came from second. For example,
        // frontier [t1] feeding {t2, t3} yields t2 from t1 and t3 from t1.
        assetGuids.forEach((asset, affectedAssets) ->
                affectedAssetList.addAll(affectedAssets.stream().map(item -> affectedAssetFactory.alterConstruct(
                        AssetType.constructorId(AssetType.TABLE.getCode(), item),
                        AssetType.constructorId(AssetType.TABLE.getCode(), asset), assetRelationType, analyseDepth
                )).collect(Collectors.toList()))
        );
        return affectedAssetList;
    }

    @Override
    public AffectedAssetQuerierType getType() {
        // The manager picks this querier for analysed assets of type TABLE.
        return AffectedAssetQuerierType.TABLE_ALTER_AFFECTED_ASSET_QUERIER;
    }
}
