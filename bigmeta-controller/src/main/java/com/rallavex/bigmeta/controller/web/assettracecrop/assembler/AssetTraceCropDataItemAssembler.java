/*
 * Builds an upstream trace-and-crop report for one table or column asset. assembleByAssetId walks
 * input relations breadth first from the source and asks the decide manager once per newly reached
 * asset whether it still relates to the source. assembleAssetTraceCropDataItem turns each answer
 * into a row, and assembleToExcel sorts the rows by level and writes them to a temporary
 * spreadsheet.
 */
package com.rallavex.bigmeta.controller.web.assettracecrop.assembler;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.rallavex.bigmeta.atlas.service.ColumnAtlasReadService;
import com.rallavex.bigmeta.atlas.service.TableAtlasReadService;
import com.rallavex.bigmeta.biz.datacoll.manager.AssetDataCollDecideManager;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.assettracecrop.dataitem.AssetTraceCropDataItem;
import com.rallavex.bigmeta.datacoll.RelationDecideResultType;
import com.rallavex.bigmeta.datacoll.asset.AssetRelationDecideDataColl;
import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.lineage.AssetType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AssetTraceCropDataItemAssembler {

    private static final Logger log = LoggerFactory.getLogger(AssetTraceCropDataItemAssembler.class);

    @Resource
    private TableAtlasReadService tableAtlasReadService;

    @Resource
    private ColumnAtlasReadService columnAtlasReadService;

    @Resource
    private AssetDataCollDecideManager assetDataCollDecideManager;

    public File assembleToExcel(AssetId assetId) throws IOException {
        List<AssetTraceCropDataItem> assetTraceCropDataItems = assembleByAssetId(assetId);
        // Depth is stored as text, so it is parsed to compare as a number, which puts level 10
        // after level 9 rather than after level 1.
        Comparator<AssetTraceCropDataItem> depthComparator = Comparator.comparingInt(item -> Integer.parseInt(item.getDepth()));
        Collections.sort(assetTraceCropDataItems,depthComparator);
        // The asset id becomes the temp file name prefix, and the file is returned without being
        // deleted.
        File file = File.createTempFile(assetId.getId() + "_", ".xlsx");
        ExcelWriter excelWriter = EasyExcel.write(file).build();
        WriteSheet writeSheet = EasyExcel.writerSheet(0, "溯源裁剪分析明细结果").head(AssetTraceCropDataItem.class).build();
        excelWriter.write(assetTraceCropDataItems, writeSheet);
        // finish completes and closes the workbook, so the file is readable only after this call.
        excelWriter.finish();
        return file;

    }

    /**
     * Returns one row per distinct upstream asset, at most 20 levels deep, with no row for the
     * source itself, or an empty list when the source has no inputs.
     */
    public List<AssetTraceCropDataItem> assembleByAssetId(AssetId srcAssetId){
        List<String> willTraverseAssetIds = Arrays.asList(srcAssetId.getId());
        Map<String, AssetTraceCropDataItem> assetTraceCropDataItemMap = new HashMap<>();
        int depth = 0;
        // Each pass handles one level and stops when a level finds no new asset or after the
        // twentieth pass.
        while (CollectionUtils.isNotEmpty(willTraverseAssetIds) && depth < 20) {
            List<String> traverseResult = new ArrayList<>();
            depth++;
            Map<String, Set<String>> traverseResultAssetIdsMap = null;
            // The source's type picks the table or column service, and every reached id is later
            // built as that same type.
            if (srcAssetId.getType() == AssetType.TABLE) {
                traverseResultAssetIdsMap = tableAtlasReadService.traverseDirectTableRelationPierceTemp(SessionUtil.getTenantId(), willTraverseAssetIds, DirectionEnum.INPUT);
            } else {
                traverseResultAssetIdsMap = columnAtlasReadService.traverseDirectColumnRelationPierceTemp(SessionUtil.getTenantId(), willTraverseAssetIds, DirectionEnum.INPUT);
            }
            // Copy of depth that the lambda can capture, since depth itself changes on each pass.
            int finalDepth = depth;
            // 处理遍历结果
            traverseResultAssetIdsMap.forEach((traversAssetId, traverseResultAssetIds) -> {
                for (String traverseResultAssetId : traverseResultAssetIds) {
                    // A path back to the source is dropped so that the source never becomes its
                    // own upstream row.
                    if (StringUtils.equals(traverseResultAssetId, srcAssetId.getId())) {
                        log.info("遍历到起始点过滤");
                        continue;
                    }
                    // An asset already seen only gains another predecessor and keeps its first
                    // depth. It is not decided or queued again, which stops cycles from looping.
                    // For example, if C is an input of both A and B on level 2, C's row lists A
                    // and B.
                    if (assetTraceCropDataItemMap.get(traverseResultAssetId) != null) {
                        AssetTraceCropDataItem assetTraceCropDataItem = assetTraceCropDataItemMap.get(traverseResultAssetId);
                        assetTraceCropDataItem.addPreAssetId(traversAssetId);
                    } else {
                        // 获取判定结果
                        AssetRelationDecideDataColl assetRelationDecideDataColl = assetDataCollDecideManager.decide(AssetType.constructorId(srcAssetId.getType().getCode(), traverseResultAssetId),srcAssetId);
                        // The relation to the source is decided once, and the row records the
                        // asset that led here and the current level.
                        AssetTraceCropDataItem assetTraceCropDataItem = assembleAssetTraceCropDataItem(AssetType.constructorId(srcAssetId.getType().getCode(), traverseResultAssetId),AssetType.constructorId(srcAssetId.getType().getCode(), traversAssetId),finalDepth,assetRelationDecideDataColl);
                        assetTraceCropDataItemMap.put(traverseResultAssetId, assetTraceCropDataItem);
                        traverseResult.add(traverseResultAssetId);
                    }
                }
            });
            willTraverseAssetIds = traverseResult;
        }
        return assetTraceCropDataItemMap.values().stream().collect(Collectors.toList());
    }

    public AssetTraceCropDataItem assembleAssetTraceCropDataItem(AssetId assetId, AssetId preAssetId, int depth, AssetRelationDecideDataColl assetRelationDecideDataColl){
        AssetTraceCropDataItem assetTraceCropDataItem = new AssetTraceCropDataItem();
        assetTraceCropDataItem.setAssetType(assetId.getType().getDesc());
        assetTraceCropDataItem.setAssetId(assetId.getId());
        assetTraceCropDataItem.setDepth(depth + "");
        assetTraceCropDataItem.setRelationType("直接关系");
        assetTraceCropDataItem.addPreAssetId(preAssetId.getId());
        // The row is marked as cropped ("是") only when the decision is NO_RELATION, and any other
        // result gives "否".
        assetTraceCropDataItem.setIsCrop(assetRelationDecideDataColl.getResult() == RelationDecideResultType.NO_RELATION ? "是" : "否");
        assetTraceCropDataItem.setExpression(assetRelationDecideDataColl.getBasis());
        return assetTraceCropDataItem;
    }
}
