/*
 * Turns affected-asset analysis results into view objects for the web layer, filling them with
 * table details fetched in one batched lookup. The page overload copies the paging fields and
 * hands the list to the list overload. That overload gathers every needed table guid, fetches
 * their details for the session tenant, then maps each asset through the single-asset overload.
 * The single-asset overload builds the asset VO with its fetched table, and builds upstream asset
 * VOs with no table. Table details supply the owners and, for table assets, the displayed type.
 */
package com.rallavex.bigmeta.controller.web.assetaffectanalyse.assembler;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.assetaffectanalyse.AffectedAsset;
import com.rallavex.bigmeta.assetaffectanalyse.AlterAffectedAssetContext;
import com.rallavex.bigmeta.assetaffectanalyse.AssetAffectAnalyseResult;
import com.rallavex.bigmeta.atlas.dto.TableAtlasDTO;
import com.rallavex.bigmeta.atlas.service.TableAtlasReadService;
import com.rallavex.bigmeta.biz.assetaffectanalyse.utils.BatchSearchEnhanceUtils;
import com.rallavex.bigmeta.common.AssetConverterUtils;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.request.SearchAffectedAssetRequest;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.vo.AlterAffectedAssetVo;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.vo.AssetVo;
import com.rallavex.bigmeta.controller.web.base.PageResult;
import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.lineage.AssetType;

import java.util.ArrayList;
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
public class AlterAffectedAssetVoAssembler {

    private static final Logger log = LoggerFactory.getLogger(AlterAffectedAssetVoAssembler.class);

    @Resource
    private TableAtlasReadService tableAtlasReadService;

    public PageResult<AlterAffectedAssetVo> assemble(AssetAffectAnalyseResult assetAffectAnalyseResult,
                                                     SearchAffectedAssetRequest request) {

        PageResult<AlterAffectedAssetVo> pageResult = new PageResult<>();
        // Page number and size are echoed from the request; only the next-page flag comes from the
        // analysis result.
        pageResult.setPageNum(request.getPageNum());
        pageResult.setPageSize(request.getPageSize());
        pageResult.setNextPage(assetAffectAnalyseResult.isNextPage());
        pageResult.setData(assemble(assetAffectAnalyseResult.getAffectedAssets()));

        return pageResult;
    }

    public List<AlterAffectedAssetVo> assemble(List<AffectedAsset> affectedAssets) {

        // Null or empty input returns a new empty list, so no table lookup is made.
        if (CollectionUtils.isEmpty(affectedAssets)) {
            return new ArrayList<>();
        }

        // 先查询表的详情
        Set<String> affectedTableGuids = affectedAssets.stream()
                .filter(affectedAsset -> affectedAsset.getAffectedAssetId().getType() == AssetType.TABLE)
                .map(affectedAsset -> affectedAsset.getAffectedAssetId().getId()).collect(Collectors.toSet());
        // Column assets need their parent table, so their ids are converted to table guids.
        // Collecting into sets means a table reached by several columns, or both directly and
        // through its columns, is fetched once.
        Set<String> tableOfColumns = affectedAssets.stream()
                .filter(affectedAsset -> affectedAsset.getAffectedAssetId().getType() == AssetType.COLUMN)
                .map(affectedAsset -> AssetConverterUtils.columnGuidToTableGuid(affectedAsset.getAffectedAssetId().getId()))
                .collect(Collectors.toSet());
        affectedTableGuids.addAll(tableOfColumns);
        // The lookup runs under the current session's tenant, with 10 passed through to the
        // sharding helper. A table it does not return is absent from the map, so get() later
        // yields null.
        Map<String, TableAtlasDTO> tableGuidAndTableMap = BatchSearchEnhanceUtils.shardExecuteToObject(
                SessionUtil.getTenantId(), affectedTableGuids,
                (id, list) -> tableAtlasReadService.detailAll(id, list), 10);

        return affectedAssets.stream().map(affectedAsset -> {
            if (affectedAsset.getAffectedAssetId().getType() == AssetType.TABLE) {
                return assemble(affectedAsset,
                        tableGuidAndTableMap.get(affectedAsset.getAffectedAssetId().getId()));
            }
            // Every non-table asset reaches this branch, not only columns, and its id is converted
            // as a column guid for the lookup.
            return assemble(affectedAsset,
                    tableGuidAndTableMap.get(AssetConverterUtils.columnGuidToTableGuid(affectedAsset.getAffectedAssetId().getId())));
        }).collect(Collectors.toList());
    }

    public AlterAffectedAssetVo assemble(AffectedAsset affectedAsset, TableAtlasDTO tableAtlasDTO) {

        if (tableAtlasDTO == null) {
            // A missing table is only logged and does not stop assembly. The asset then gets no
            // owners, and a table asset gets no type.
            log.error(String.format("asset is null, affectedAsset=%s", JSON.toJSONString(affectedAsset)));
        }
        AlterAffectedAssetVo alterAffectedAssetVo = new AlterAffectedAssetVo();
        alterAffectedAssetVo.setAffectedAsset(assemble(affectedAsset.getAffectedAssetId(), tableAtlasDTO));

        // The cast assumes the context is an AlterAffectedAssetContext; any other context type
        // throws ClassCastException here.
        AlterAffectedAssetContext alterAffectedAssetContext = (AlterAffectedAssetContext) affectedAsset.getAffectedContext();
        if (!CollectionUtils.isEmpty(alterAffectedAssetContext.getUpstreamAssetIds())) {
            // Upstream ids are built with no table details, so upstream table assets get no type,
            // while other upstream types still get their type code. A null or empty upstream list
            // leaves the field unset.
            alterAffectedAssetVo.setUpstreamAssets(alterAffectedAssetContext.getUpstreamAssetIds().stream().map(
                    upstreamAsset -> assemble(upstreamAsset, null)).collect(Collectors.toList()));
        }
        if (tableAtlasDTO != null) {
            alterAffectedAssetVo.setOwners(tableAtlasDTO.getPrincipals());
        }
        alterAffectedAssetVo.setAffectType(affectedAsset.getAffectedType().getCode());
        // Relation types become their codes, in the order the context lists them.
        alterAffectedAssetVo.setUpstreamRelationTypes(
                alterAffectedAssetContext.getUpstreamRelationTypes().stream().map(
                                assetRelationType -> assetRelationType.getCode())
                        .collect(Collectors.toList()));
        alterAffectedAssetVo.setShortestDepthByAlterAsset(alterAffectedAssetContext.getShortestDepth());

        return alterAffectedAssetVo;
    }

    /**
     * A table takes its type from the fetched table details, so tableAtlasDTO must be non-null for
     * a table id; any other asset uses its AssetType code.
     */
    public String getAssetTypeOfVo(AssetId assetId, TableAtlasDTO tableAtlasDTO) {
        if (assetId.getType() == AssetType.TABLE) {
            return tableAtlasDTO.getType();
        }
        return assetId.getType().getCode();
    }

    public AssetVo assemble(AssetId assetId, TableAtlasDTO tableAtlasDTO) {

        if (assetId == null) {
            return null;
        }

        AssetVo assetVo = new AssetVo();
        assetVo.setId(assetId.getId());

        // This guard keeps getAssetTypeOfVo from reading a null table. A table id without details
        // leaves the type unset, while a column with null details still gets its type code.
        if (tableAtlasDTO != null || assetId.getType() != AssetType.TABLE) {
            assetVo.setType(getAssetTypeOfVo(assetId, tableAtlasDTO));
        }

        assetVo.setName(assetId.getName());
        assetVo.setPath(assetId.getPath());

        return assetVo;
    }


}
