/*
 * Finds what a column change affects by walking downstream lineage level by level, starting from
 * the analysed column. Each level looks up the columns directly fed by the frontier columns and
 * the tables indirectly fed by those columns' tables, and adds both to the shared
 * AssetAffectAnalyseResult. Only newly seen columns move on as the next frontier, so tables are
 * recorded but never expanded. queryOfPaging bounds depth by the context's analyseDepth and stops
 * at a full page, while query bounds depth by the result's depth limit.
 */
package com.rallavex.bigmeta.biz.assetaffectanalyse.querier.impl;

import com.rallavex.bigmeta.assetaffectanalyse.AffectedAsset;
import com.rallavex.bigmeta.assetaffectanalyse.AffectedAssetQuerierType;
import com.rallavex.bigmeta.assetaffectanalyse.AssetAffectAnalyseResult;
import com.rallavex.bigmeta.assetaffectanalyse.AssetRelationType;
import com.rallavex.bigmeta.atlas.service.ColumnAtlasReadService;
import com.rallavex.bigmeta.atlas.service.TableAtlasReadService;
import com.rallavex.bigmeta.biz.assetaffectanalyse.querier.AffectedAssetQuerier;
import com.rallavex.bigmeta.biz.assetaffectanalyse.utils.BatchSearchEnhanceUtils;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.common.AssetConverterUtils;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.lineage.AssetType;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.factory.AffectedAssetFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class ColumnAlterAffectedAssetQuerier implements AffectedAssetQuerier {

    private static final Logger log = LoggerFactory.getLogger(ColumnAlterAffectedAssetQuerier.class);

    @Resource
    private AffectedAssetFactory affectedAssetFactory;

    @Resource
    private TableAtlasReadService tableAtlasReadService;

    @Resource
    private ColumnAtlasReadService columnAtlasReadService;

    /**
     * 分页查询：逐层找出字段的直接影响字段和间接影响表，凑够当前页后停止
     */
    @Override
    public void queryOfPaging(AssetAffectAnalyseResult affectAnalyseResult, int pageSize, int pageNum) {
        List<String> needTraverseAssetList = Arrays.asList(affectAnalyseResult.getAssetId().getId());
        try {
            // The bound is read from the context map and unboxed on every pass, so the
            // analyseDepth entry must hold an Integer. It is inclusive: a value of 2 runs levels 1
            // and 2.
            for (int analyseDepth = 1; analyseDepth <= (int) affectAnalyseResult.getAffectAnalyseContext().get("analyseDepth") && !CollectionUtils.isEmpty(needTraverseAssetList); analyseDepth++) {
                List<AffectedAsset> unTraverseAffectedAssetList = new ArrayList<>();

                List<AffectedAsset> directAffectedColumns = alterBatchConstructColumnByColumn(needTraverseAssetList, analyseDepth);

                // Filtered before this level is added to the result, so the check sees only
                // earlier levels and a column first found here still reaches the next frontier.
                unTraverseAffectedAssetList.addAll(directAffectedColumns.stream().filter(affectedAsset -> !affectAnalyseResult.checkAlreadyAffected(affectedAsset)).
                        collect(Collectors.toList()));

                // A false return ends the walk, but the paging in the finally block still runs.
                if (!affectAnalyseResult.addAffectedAssets(directAffectedColumns)) {
                    break;
                }

                // Once the page check passes, this level's indirect tables are skipped and no
                // deeper level is read.
                if (affectAnalyseResult.checkAffectedAssetPaging(pageSize, pageNum)) {
                    break;
                }

                // Uses the same frontier as the direct step, not the columns just found.
                List<AffectedAsset> indirectAffectedTables = alterBatchConstructTableByColumn(needTraverseAssetList, analyseDepth);

                if (!affectAnalyseResult.addAffectedAssets(indirectAffectedTables)) {
                    break;
                }

                if (affectAnalyseResult.checkAffectedAssetPaging(pageSize, pageNum)) {
                    break;
                }
                needTraverseAssetList = unTraverseAffectedAssetList.stream().map(item -> item.getAffectedAssetId().getId()).collect(Collectors.toList());
            }
        } finally {
            // Placed in finally so the result is paged after a normal end, after any break, or
            // after an exception from a lookup.
            affectAnalyseResult.affectedAssetPaging(pageSize, pageNum);
        }
    }

    /**
     * 正常的influenceAnalyze
     *
     * @param affectAnalyseResult
     */
    @Override
    public void query(AssetAffectAnalyseResult affectAnalyseResult) {

        List<String> needTraverseAssetList = Arrays.asList(affectAnalyseResult.getAssetId().getId());

        int analyseDepth = 1;
        // Strict bound, unlike queryOfPaging: a depth limit of 3 runs levels 1 and 2 only, and
        // there is no page check.
        while (!CollectionUtils.isEmpty(needTraverseAssetList) && analyseDepth < affectAnalyseResult.getAffectAnalyseDepthLimit()) {
            List<AffectedAsset> unTraverseAffectedAssetList = new ArrayList<>();

            List<AffectedAsset> directAffectedColumns = alterBatchConstructColumnByColumn(needTraverseAssetList, analyseDepth);

            unTraverseAffectedAssetList.addAll(directAffectedColumns.stream().filter(affectedAsset -> !affectAnalyseResult.checkAlreadyAffected(affectedAsset)).
                    collect(Collectors.toList()));

            if (!affectAnalyseResult.addAffectedAssets(directAffectedColumns)) {
                break;
            }

            List<AffectedAsset> indirectAffectedTables = alterBatchConstructTableByColumn(needTraverseAssetList, analyseDepth);

            if (!affectAnalyseResult.addAffectedAssets(indirectAffectedTables)) {
                break;
            }

            needTraverseAssetList = unTraverseAffectedAssetList.stream().map(item -> item.getAffectedAssetId().getId()).collect(Collectors.toList());
            analyseDepth++;
        }
    }

    /**
     * 找出字段变更的直接影响的字段
     *
     * @param needTraverseAssetList
     * @param analyseDepth
     * @return
     */
    public List<AffectedAsset> alterBatchConstructColumnByColumn(List<String> needTraverseAssetList, int analyseDepth) {
        // Builds a map from each frontier column to the columns it feeds downstream (OUTPUT
        // direction), queried under the session tenant and run through shardExecuteToSet.
        Map<String, Set<String>> assetGuids = BatchSearchEnhanceUtils.shardExecuteToSet(SessionUtil.getTenantId(), needTraverseAssetList,
                (tenantId, list) -> columnAtlasReadService.traverseDirectColumnRelationPierceTemp(tenantId, list, DirectionEnum.OUTPUT),
                10);
        List<AffectedAsset> directAffectedAssetList = new ArrayList<>();
        // Each reached column becomes one DIRECT AffectedAsset, with the reached column first and
        // its source column second. For example, frontier [a] with a feeding {b, c} yields b from
        // a and c from a at the given depth.
        assetGuids.forEach((asset, affectedAssets) -> directAffectedAssetList.addAll(affectedAssets.stream().map(item -> affectedAssetFactory.alterConstruct(
                AssetType.constructorId(AssetType.COLUMN.getCode(), item),
                AssetType.constructorId(AssetType.COLUMN.getCode(), asset), AssetRelationType.DIRECT, analyseDepth
        )).collect(Collectors.toList())));
        return directAffectedAssetList;
    }

    /**
     * 找出字段变更的间接影响的表
     *
     * @param needTraverseAssetList
     * @param analyseDepth
     * @return
     */
    public List<AffectedAsset> alterBatchConstructTableByColumn(List<String> needTraverseAssetList, int analyseDepth) {
        // Frontier columns are mapped to their table guids and collected into a set, so two
        // columns of one table cause a single table lookup.
        Map<String, Set<String>> assetGuids = BatchSearchEnhanceUtils.shardExecuteToSet(SessionUtil.getTenantId(), needTraverseAssetList.stream().map(AssetConverterUtils::columnGuidToTableGuid).collect(Collectors.toSet()),
                (tenantId, list) -> tableAtlasReadService.traverseIndirectTableRelationPierceTemp(tenantId, list, DirectionEnum.OUTPUT),
                10);
        List<AffectedAsset> indirectAffectedAssetList = new ArrayList<>();
        // The source column is taken as the first frontier column whose table is the map key. For
        // frontier [x, y], both in table T, every table reached from T is attributed to x. If none
        // matches, the first frontier column is used.
        assetGuids.forEach((asset, affectedAssets) -> indirectAffectedAssetList.addAll(affectedAssets.stream().map(item -> affectedAssetFactory.alterConstruct(
                AssetType.constructorId(AssetType.TABLE.getCode(), item),
                AssetType.constructorId(AssetType.COLUMN.getCode(), needTraverseAssetList.stream()
                        .filter(column -> asset.equals(AssetConverterUtils.columnGuidToTableGuid(column)))
                        .findFirst().orElse(needTraverseAssetList.get(0))), AssetRelationType.INDIRECT, analyseDepth
        )).collect(Collectors.toList())));
        return indirectAffectedAssetList;
    }

    @Override
    public AffectedAssetQuerierType getType() {
        // The manager picks this querier for analysed assets of type COLUMN.
        return AffectedAssetQuerierType.COLUMN_ALTER_AFFECTED_ASSET_QUERIER;
    }
}
