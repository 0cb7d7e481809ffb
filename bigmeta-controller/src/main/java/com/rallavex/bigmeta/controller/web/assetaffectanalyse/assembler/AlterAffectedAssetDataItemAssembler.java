/*
 * Builds the Excel export of an affected-asset analysis. Every affected table or column is
 * resolved to its table guid. Table details are then fetched in shards of 10, along with the tasks
 * that output each table. The two resulting maps, both keyed by table guid, feed two sheet
 * builders: owner counts on sheet 0 and one detail row per affected asset on sheet 1. The finished
 * temp .xlsx file is returned, and the caller owns it and must delete it.
 */
package com.rallavex.bigmeta.controller.web.assetaffectanalyse.assembler;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.rallavex.bigmeta.assetaffectanalyse.AffectedAsset;
import com.rallavex.bigmeta.assetaffectanalyse.AlterAffectedAssetContext;
import com.rallavex.bigmeta.assetaffectanalyse.AssetAffectAnalyseResult;
import com.rallavex.bigmeta.atlas.dto.TableAtlasDTO;
import com.rallavex.bigmeta.atlas.dto.TaskAtlasDTO;
import com.rallavex.bigmeta.atlas.service.TableAtlasReadService;
import com.rallavex.bigmeta.biz.assetaffectanalyse.utils.BatchSearchEnhanceUtils;
import com.rallavex.bigmeta.biz.assetanalyse.manager.TaskAnalyseManager;
import com.rallavex.bigmeta.common.AssetConverterUtils;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.dataitem.AlterAffectedAssetDataItem;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.dataitem.AlterAffectedAssetOwnerReportDataItem;
import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.lineage.AssetType;
import com.rallavex.bigmeta.lineage.table.TableType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class AlterAffectedAssetDataItemAssembler {

    @Resource
    private TableAtlasReadService tableAtlasReadService;

    @Resource
    private TaskAnalyseManager taskAnalyseManager;

    public File assembleToExcel(AssetAffectAnalyseResult assetAffectAnalyseResult, String fileName) throws IOException {

        // Tables contribute their own guid and columns the guid of their table; the Set removes
        // duplicates, so a table with several affected columns is fetched once.
        Set<String> affectedTableGuids = assetAffectAnalyseResult.getAffectedAssets().stream().filter(affectedAsset -> affectedAsset.getAffectedAssetId().getType() == AssetType.TABLE)
                .map(affectedAsset -> affectedAsset.getAffectedAssetId().getId()).collect(Collectors.toSet());
        affectedTableGuids.addAll(assetAffectAnalyseResult.getAffectedAssets().stream().filter(affectedAsset -> affectedAsset.getAffectedAssetId().getType() == AssetType.COLUMN)
                .map(affectedAsset -> AssetConverterUtils.columnGuidToTableGuid(affectedAsset.getAffectedAssetId().getId())).collect(Collectors.toSet()));

        // Fetches table details in shards of 10 guids per detailAll call; the merged map has no
        // entry for a guid that was not found.
        Map<String, TableAtlasDTO> tableGuidAndTableMap = BatchSearchEnhanceUtils.shardExecuteToObject(SessionUtil.getTenantId(), affectedTableGuids,
                (id, list) -> tableAtlasReadService.detailAll(id, list), 10);

        // Tasks outputting each table; the detail sheet joins their names into the task-name
        // column.
        Map<String, List<TaskAtlasDTO>> tableGuidAndTasksMap = taskAnalyseManager.tableOutputInTask(SessionUtil.getTenantId(), affectedTableGuids);

        List<AlterAffectedAssetDataItem> alterAffectedAssetDataItems = assembleToAlterAffectedAssetDataItems(assetAffectAnalyseResult.getAffectedAssets(),
                tableGuidAndTableMap, tableGuidAndTasksMap);

        List<AlterAffectedAssetOwnerReportDataItem> alterAffectedAssetOwnerReportDataItems = assembleAlterAffectedAssetOwnerReportDataItem(assetAffectAnalyseResult.getAffectedAssets(), tableGuidAndTableMap);

        // createTempFile adds a random part between the prefix and ".xlsx", and it throws
        // IllegalArgumentException if fileName is shorter than three characters.
        File file = File.createTempFile(fileName, ".xlsx");
        ExcelWriter excelWriter = EasyExcel.write(file).build();
        // Column headers come from the data-item classes; sheet 0 holds the owner summary and
        // sheet 1 the details.
        WriteSheet ownerSheet = EasyExcel.writerSheet(0, "受影响资产负责人信息")
                .head(AlterAffectedAssetOwnerReportDataItem.class).build();
        excelWriter.write(alterAffectedAssetOwnerReportDataItems, ownerSheet);

        WriteSheet detailSheet = EasyExcel.writerSheet(1, "受影响资产明细")
                .head(AlterAffectedAssetDataItem.class).build();

        excelWriter.write(alterAffectedAssetDataItems, detailSheet);

        /// 千万别忘记finish 会帮忙关闭流
        excelWriter.finish();
        return file;
    }

    /**
     * Expands each asset into one (asset id, owner) pair per principal of its table, or into a
     * single pair with "" when the table record or its principals are missing. Then it counts
     * pairs for each distinct owner. Example: A with [x, y], B with [x], and C with no record give
     * x=2, y=1, and the unassigned row=1. Rows follow HashSet iteration order, not any sorting.
     */
    public List<AlterAffectedAssetOwnerReportDataItem> assembleAlterAffectedAssetOwnerReportDataItem(List<AffectedAsset> affectedAssets,
                                                                                                     Map<String, TableAtlasDTO> tableGuidAndTableMap) {

        List<AlterAffectedAssetOwnerReportDataItem> dataItems = new ArrayList<>();

        List<AssetIdAndOwner> assetIdAndOwners = new ArrayList<>();
        affectedAssets.forEach(affectedAsset -> {

            TableAtlasDTO tableAtlasDTO = null;
            if (affectedAsset.getAffectedAssetId().getType() == AssetType.TABLE) {
                tableAtlasDTO = tableGuidAndTableMap.get(affectedAsset.getAffectedAssetId().getId());
            } else {
                tableAtlasDTO = tableGuidAndTableMap.get(AssetConverterUtils.columnGuidToTableGuid(affectedAsset.getAffectedAssetId().getId()));
            }

            // An empty principals list is treated the same as a missing table record.
            if (tableAtlasDTO == null || CollectionUtils.isEmpty(tableAtlasDTO.getPrincipals())) {
                assetIdAndOwners.add(new AssetIdAndOwner(affectedAsset.getAffectedAssetId().getId(), ""));
            } else {
                tableAtlasDTO.getPrincipals().forEach(principal -> assetIdAndOwners.add(new AssetIdAndOwner(affectedAsset.getAffectedAssetId().getId(), principal)));
            }
        });

        Set<String> owners = assetIdAndOwners.stream().map(item -> item.getOwner()).collect(Collectors.toSet());

        owners.forEach(owner -> {
            AlterAffectedAssetOwnerReportDataItem dataItem = new AlterAffectedAssetOwnerReportDataItem();
            if (StringUtils.isBlank(owner)) {
                dataItem.setOwner("未指定负责人");
            } else {
                dataItem.setOwner(owner);
            }

            // Rescans every pair for each owner, so the cost grows with owners × pairs; a
            // duplicated principal in one table's list counts twice for that asset.
            dataItem.setAffectedAssetCount(String.valueOf(assetIdAndOwners.stream().filter(assetIdAndOwner -> StringUtils.equals(assetIdAndOwner.getOwner(), owner)).count()));
            dataItems.add(dataItem);
        });

        return dataItems;
    }

    /**
     * One (asset id, owner) pair; Lombok supplies the constructor, getters and equals.
     */
    @AllArgsConstructor
    @Data
    public static class AssetIdAndOwner {

        private String assetId;
        private String owner;
    }


    /**
     * One detail row per affected asset, in input order. The table key is derived the same way as
     * in assembleToExcel, so lookups hit the same maps; a missing entry passes null to assemble.
     */
    public List<AlterAffectedAssetDataItem> assembleToAlterAffectedAssetDataItems(List<AffectedAsset> affectedAssets,
                                                                                  Map<String, TableAtlasDTO> tableGuidAndTableMap,
                                                                                  Map<String, List<TaskAtlasDTO>> tableGuidAndTasksMap) {

        // A null or empty list gives a new empty list.
        if (CollectionUtils.isEmpty(affectedAssets)) {
            return new ArrayList<>();
        }

        return affectedAssets.stream().map(affectedAsset -> {
            String tableId = "";
            if (affectedAsset.getAffectedAssetId().getType() == AssetType.COLUMN) {
                tableId = AssetConverterUtils.columnGuidToTableGuid(affectedAsset.getAffectedAssetId().getId());
            } else {
                tableId = affectedAsset.getAffectedAssetId().getId();
            }
            return this.assemble(affectedAsset, tableGuidAndTableMap.get(tableId), tableGuidAndTasksMap.get(tableId));
        }).collect(Collectors.toList());
    }

    /**
     * Fills one detail row; owners and task name stay unset when the table record or its task list
     * is absent.
     */
    public AlterAffectedAssetDataItem assemble(AffectedAsset affectedAsset,
                                               TableAtlasDTO tableAtlasDTO,
                                               List<TaskAtlasDTO> taskAtlasDTOs) {
        AlterAffectedAssetDataItem dataItem = new AlterAffectedAssetDataItem();
        dataItem.setAssetName(affectedAsset.getAffectedAssetId().getName());
        // The cast requires the analysis to have produced an AlterAffectedAssetContext; any other
        // context type throws ClassCastException here.
        AlterAffectedAssetContext alterAffectedAssetContext = (AlterAffectedAssetContext) affectedAsset.getAffectedContext();
        // Upstream names are joined with commas in the context's list order, and relation types
        // are joined the same way below.
        dataItem.setUpstreamAssetNames(StringUtils.join(alterAffectedAssetContext.getUpstreamAssetIds().stream().map(upstreamAssetId -> upstreamAssetId.getName()).collect(Collectors.toList()), ","));
        dataItem.setAssetType(this.getAssetTypeOfDataItem(affectedAsset.getAffectedAssetId(), tableAtlasDTO));
        dataItem.setAssetPath(affectedAsset.getAffectedAssetId().getPath());
        if (tableAtlasDTO != null) {
            dataItem.setOwners(StringUtils.join(tableAtlasDTO.getPrincipals(), ","));
        }
        dataItem.setAffectedType(affectedAsset.getAffectedType().getDesc());
        dataItem.setUpstreamRelationTypes(StringUtils.join(alterAffectedAssetContext.getUpstreamRelationTypes().stream().map(item -> item.getDesc()).collect(Collectors.toList()), ","));
        dataItem.setShortestDepthByAlterAsset(String.valueOf(alterAffectedAssetContext.getShortestDepth()));
        if (!CollectionUtils.isEmpty(taskAtlasDTOs)) {
            dataItem.setTaskName(StringUtils.join(taskAtlasDTOs.stream().map(task -> task.getName()).collect(Collectors.toList()), ","));
        }
        return dataItem;
    }

    /**
     * Tables show their recorded TableType, which needs a non-null tableAtlasDTO whose type
     * matches a TableType constant name. Other asset types, and tables without a record, show
     * their AssetType description.
     */
    public String getAssetTypeOfDataItem(AssetId assetId, TableAtlasDTO tableAtlasDTO) {
        if (assetId.getType() != AssetType.TABLE || tableAtlasDTO == null) {
            return assetId.getType().getDesc();
        }

        // valueOf throws IllegalArgumentException when the recorded type matches no TableType
        // constant, and NullPointerException when it is null.
        return TableType.valueOf(tableAtlasDTO.getType()).getDesc();
    }

}
