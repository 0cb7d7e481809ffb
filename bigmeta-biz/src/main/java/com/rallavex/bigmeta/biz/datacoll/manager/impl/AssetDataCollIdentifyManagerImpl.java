/*
 * Collects AssetDataColl records by walking table lineage upstream from a starting asset.
 * partTrace turns the asset into a table and then loops breadth-first. Each round drops the tables
 * the repository already holds, recognizes and stores the rest in one batch, and collects their
 * direct and indirect input tables from the atlas service as the next round. mockTrace stores a
 * fixed mock scene instead, and partDiffuse and whole are not available.
 */
package com.rallavex.bigmeta.biz.datacoll.manager.impl;

import com.rallavex.bigmeta.atlas.service.TableAtlasReadService;
import com.rallavex.bigmeta.biz.datacoll.manager.AssetDataCollIdentifyManager;
import com.rallavex.bigmeta.biz.datacoll.manager.AssetDataCollRecognizeManager;
import com.rallavex.bigmeta.biz.datacoll.utils.AssetDataCollSceneMockUtils;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.common.AssetConverterUtils;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.datacoll.asset.AssetDataColl;
import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.lineage.AssetType;
import com.rallavex.bigmeta.lineage.table.TableId;
import com.rallavex.bigmeta.service.datacoll.repository.AssetDataCollRepository;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class AssetDataCollIdentifyManagerImpl implements AssetDataCollIdentifyManager {

    private static final Logger log = LoggerFactory.getLogger(AssetDataCollIdentifyManagerImpl.class);

    @Resource
    private TableAtlasReadService tableAtlasReadService;

    @Resource
    private AssetDataCollRepository assetDataCollRepository;

    @Resource
    private AssetDataCollRecognizeManager assetDataCollRecognizeManager;

    @Override
    public void mockTrace(AssetId assetId) {
        // The assetId argument is ignored, so every call stores the same scene1 records.
        List<AssetDataColl> assetDataCollList = AssetDataCollSceneMockUtils.scene1();
        assetDataCollRepository.batchStore(assetDataCollList);
    }

    @Override
    public void partTrace(AssetId assetId) {
        TableId tableId = preConvert(assetId);
        
        Set<String> tableIdSet = new HashSet<>();
        tableIdSet.add(tableId.getId());
        while (CollectionUtils.isNotEmpty(tableIdSet)) {
            // Tables whose load returns non-null are skipped, so a table that is already stored is
            // not recognized again. Example: starting from A, whose inputs are B and C, round two
            // handles {B, C}; if B was already stored, only C is recognized.
            tableIdSet = tableIdSet.stream().filter(item ->
                assetDataCollRepository.load(new TableId(item)) == null).collect(Collectors.toSet());
            
            /** 如果过滤后没有表了 结束 */
            if (CollectionUtils.isEmpty(tableIdSet)) {
                break;
            }
            
            /** 识别并存储表的资产数据采集 */
            List<AssetDataColl> assetDataCollList = assetDataCollRecognizeManager.batchRecognize(tableIdSet);
            // Storing happens before tracing because the next round's filter checks the
            // repository, so a table stored here is dropped if the lineage leads back to it.
            assetDataCollRepository.batchStore(assetDataCollList);
            
            Set<String> traceResult = new HashSet<>();
            /** 直接血缘 */
            Map<String, Set<String>> directTable = tableAtlasReadService.traverseDirectTableRelation(
                SessionUtil.getTenantId(), tableIdSet, DirectionEnum.INPUT);
            // Map keys are ignored; only the value sets are merged, and the set removes duplicates
            // between the direct and indirect results.
            directTable.forEach((key, value) -> traceResult.addAll(value));
            
            /** 间接血缘 */
            Map<String, Set<String>> indirectTable = tableAtlasReadService.traverseIndirectTableRelation(
                SessionUtil.getTenantId(), tableIdSet, DirectionEnum.INPUT);
            indirectTable.forEach((key, value) -> traceResult.addAll(value));
            
            // The next frontier is the union of the input tables; an empty union ends the while
            // loop.
            tableIdSet = traceResult;
        }
    }

    @Override
    public List<AssetDataColl> partDiffuse() {
        // Always throws SYSTEM_ERROR with a service-unavailable message; whole behaves the same
        // way.
        throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR, new Object[]{"服务未开通"});
    }

    @Override
    public List<AssetDataColl> whole() {
        throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR, new Object[]{"服务未开通"});
    }

    public TableId preConvert(AssetId assetId) {
        if (assetId.getType() == AssetType.TABLE) {
            return (TableId) assetId;
        } else if (assetId.getType() == AssetType.COLUMN) {
            return new TableId(AssetConverterUtils.columnGuidToTableGuid(assetId.getId()));
        } else {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
    }
}
