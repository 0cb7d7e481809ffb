/*
 * Expands an asset's data-collection tree upstream, layer by layer. Each pass replaces the
 * constant leaves that name other assets with those assets' own trees. It stops when the
 * configured source asset is reached, when no leaf has a usable tree, or when an asset repeats.
 * getJointAsset finds the current constant leaves, the single-argument joint filters and checks
 * them, and the list joint runs every DataOpCollJointRule on each leaf before grafting the loaded
 * tree in its place. The root AssetDataColl is mutated in place, and its final tree is stored on
 * the AssetJointDataColl.
 */
package com.rallavex.bigmeta.biz.datacoll.splicer;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.asset.AssetDataColl;
import com.rallavex.bigmeta.datacoll.asset.AssetJointDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ConstDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.NullDataOpColl;
import com.rallavex.bigmeta.service.datacoll.repository.AssetDataCollRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 数据标记拼接
 */
@Component
public class DataOpCollSplicer {
    private static final Logger log = LoggerFactory.getLogger(DataOpCollSplicer.class);

    /**
     * Loads an asset's stored tree; the filter step and the list joint each load the same asset
     * separately.
     */
    @Resource
    private AssetDataCollRepository assetDataCollRepository;

    /**
     * Spring injects every DataOpCollJointRule bean here, so the projection and selection rules
     * both run on each constant, and any new rule bean runs too.
     */
    @Resource
    private List<DataOpCollJointRule> dataOpCollJointRuleList;

    /**
     * 进行字段级别采集的拼接
     *
     * @param dstAssetDataColl 已拼接的资源数据采集
     * @param jointAssets      待拼接的资源数据采集
     */
    public void joint(AssetDataColl dstAssetDataColl, List<ConstDataOpColl> jointAssets) {
        // Precondition: each constant's asset must load to a non-null AssetDataColl, since
        // getDataColl is called on it; the filter in the caller's loop ensures this. Rules run
        // while the constant is still attached, because the selection rule climbs its parent
        // chain.
        for (ConstDataOpColl constDataOpColl : jointAssets) {
            // 获取资产的数据采集
            AssetDataColl followAssetDataColl = assetDataCollRepository.load(constDataOpColl.getAssetId());
            // 按各拼接规则处理数据采集
            dataOpCollJointRuleList.forEach(dataOpCollJointRule ->
                    dataOpCollJointRule.joint(dstAssetDataColl, constDataOpColl, followAssetDataColl));
            // 替换对应的数据采集树
            constDataOpColl.getParent().modifyChild(constDataOpColl, followAssetDataColl.getDataColl());
        }
    }

    /**
     * Each pass swaps the current leaf constants for their assets' own trees, growing the tree one
     * upstream layer per pass. The loop ends at the breaks below, one of which stops once the
     * splice depth exceeds the number of distinct assets seen, meaning the lineage repeats an asset.
     */
    public void joint(AssetJointDataColl assetJointDataColl) {
        // 基础数据采集
        AssetDataColl assetDataColl = assetDataCollRepository.load(assetJointDataColl.getAssetId());
        // Ids of every asset seen as a leaf, starting with the root; the cycle check compares
        // their count with the number of completed passes.
        Set<String> seenAssetIds = new HashSet<>();
        seenAssetIds.add(assetJointDataColl.getAssetId().getId());
        int passes = 0;

        // 循环拼接所有资产
        while (true) {
            // 获取拼接的资产节点列表
            List<ConstDataOpColl> jointAssets = getJointAsset(assetDataColl);

            // 查看是否已经拼接到srcTable
            if (jointAssets.stream()
                    .anyMatch(item -> StringUtils.equals(assetJointDataColl.getJointLineAssetId().getId(),
                            item.getAssetId().getId()))) {
                log.info(String.format("已拼接到srcTable=%s, 拼接终止",
                        assetJointDataColl.getJointLineAssetId().getId()));
                // Stops before splicing, so the source asset's constant and every other leaf of
                // this layer stay as leaves in the result.
                break;
            }

            // 过滤掉无数据采集的资产
            jointAssets = jointAssets.stream().filter(item -> {
                // Assets that fail to load or whose tree is a NullDataOpColl stay as constant
                // leaves. They are found again on later passes and filtered out again.
                AssetDataColl jointAssetDataColl = assetDataCollRepository.load(item.getAssetId());
                return jointAssetDataColl != null && !(jointAssetDataColl.getDataColl() instanceof NullDataOpColl);
            }).collect(Collectors.toList());

            // 查看是否已拼接到贴源层
            if (CollectionUtils.isEmpty(jointAssets)) {
                log.info(String.format("已拼接到贴源层, 拼接终止"));
                break;
            }

            // 资产血缘存在环时终止
            jointAssets.forEach(item -> seenAssetIds.add(item.getAssetId().getId()));
            // Worked example: the root is A, passes is 0 and seen is {A}. Leaves B make seen
            // {A,B}, and 0+2 > 2 fails, so B is spliced and passes becomes 1. If the next leaves
            // are A again, seen stays at size 2 and 1+2 > 2 stops the loop. A new asset C makes
            // the size 3 instead, and 1+2 > 3 fails. One pass can add several ids, so a repeat
            // stops the loop only once passes catch up with the distinct count.
            if (passes + 2 > seenAssetIds.size()) {
                log.warn("资产血缘存在环, 拼接终止");
                break;
            }

            // 循环拼接
            joint(assetDataColl, jointAssets);
            passes++;
        }

        // 设置拼接后的数据采集结果
        assetJointDataColl.setJointDataCollResult(assetDataColl.getDataColl());
    }

    /**
     * @param dstAssetDataColl 已拼接的资产
     * @return 返回数据采集树中的常量节点
     */
    public List<ConstDataOpColl> getJointAsset(AssetDataColl dstAssetDataColl) {
        // 无数据采集
        BaseDataColl dstDataColl = dstAssetDataColl.getDataColl();
        // An empty list makes the caller's loop stop at its empty-list check.
        if (dstDataColl instanceof NullDataOpColl) {
            return new ArrayList<>();
        }

        // 遍历数采
        List<ConstDataOpColl> constDataOpColls = new ArrayList<>();
        // 按层遍历的数采列表
        List<BaseDataColl> whileAnalyseDataColls = new ArrayList<>();
        whileAnalyseDataColls.add(dstDataColl);

        // Level-order walk. Constants are collected and not descended into, other nodes pass their
        // children to the next level, and childless non-constant nodes are dropped. The result is
        // ordered by depth, then by child order.
        while (CollectionUtils.isNotEmpty(whileAnalyseDataColls)) {
            List<BaseDataColl> temp = new ArrayList<>();
            for (BaseDataColl dataColl : whileAnalyseDataColls) {
                // 是常量操作
                if (dataColl instanceof ConstDataOpColl) {
                    constDataOpColls.add((ConstDataOpColl) dataColl);
                } else if (CollectionUtils.isNotEmpty(dataColl.getChildren())) {
                    // 有子节点说明还未到底
                    temp.addAll(dataColl.getChildren());
                }
            }
            whileAnalyseDataColls = temp;
        }

        return constDataOpColls;
    }
}
