/*
 * Collects the outcome of one affect analysis: the originating asset, the event type, a
 * string-keyed context map that carries settings and flags between stages, and the affected
 * assets. Assets are added through addAffectedAsset, which enforces a count cap, skips the
 * originating asset and merges alter contexts of repeated ids. affectedAssetPaging then cuts the
 * list down to one page and records in the context whether a next page exists, so it is meant to
 * run after all adds.
 */
package com.rallavex.bigmeta.assetaffectanalyse;

import com.rallavex.bigmeta.lineage.AssetId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 *  资产影响分析结果
 *
 */
@Data
public class AssetAffectAnalyseResult {

    private static final Logger log = LoggerFactory.getLogger(AssetAffectAnalyseResult.class);

    public int getAffectedAssetCountLimit() {
        // The value goes through toString and parseInt, so an Integer or a numeric String both
        // work; non-numeric text throws NumberFormatException. When unset, the default is 10000.
        Object object = affectAnalyseContext.get(AffectAnalyseContextKey.AFFECTED_ASSET_COUNT_LIMIT);
        if (null == object) {
            return AssetAffectAnalyseConstant.AFFECTED_ASSET_COUNT_LIMIT;
        }
        return Integer.parseInt(object.toString());
    }

    public int getAffectAnalyseDepthLimit() {
        Object object = affectAnalyseContext.get(AffectAnalyseContextKey.AFFECTED_ASSET_ANALYSE_DEPTH_LIMIT);
        if (null == object) {
            // Default depth cap when the context has no value.
            return 20;
        }
        return Integer.parseInt(object.toString());
    }

    public void addAffectAnalyseContexts(Map<String, String> map) {
        if (CollectionUtils.isEmpty(map)) {
            return;
        }
        this.affectAnalyseContext.putAll(map);
    }

    public void addAffectAnalyseContext(String key, Object value) {
        // The map is recreated here in case the @Data setter left it null.
        if (this.affectAnalyseContext == null) {
            this.affectAnalyseContext = new HashMap<>();
        }
        this.affectAnalyseContext.put(key, value);
    }

    /**
     * 检查当前资产是否被影响过
     *
     * @param affectedAsset 受影响资产
     * @return true是，false 否
     */
    public boolean checkAlreadyAffected(AffectedAsset affectedAsset) {
        // The originating asset is never reported as already affected; otherwise the match is by
        // id string only.
        if (StringUtils.equals(affectedAsset.getAffectedAssetId().getId(), getAssetId().getId())) {
            return false;
        }

        return affectedAssets.stream().anyMatch(item ->
                StringUtils.equals(affectedAsset.getAffectedAssetId().getId(), item.getAffectedAssetId().getId()));
    }

    /**
     * Stops at the first rejected asset and returns false; assets added before it stay in the
     * list.
     */
    public boolean addAffectedAssets(List<AffectedAsset> affectedAssets) {
        final boolean[] isSuccess = {true};
        for (AffectedAsset affectedAsset : affectedAssets) {
            if (!addAffectedAsset(affectedAsset)) {
                isSuccess[0] = false;
                break;
            }
        }
        return isSuccess[0];
    }

    /**
     * 添加受影响资产
     *
     * @param affectedAsset 受影响资产对象
     * @return true是，false 否
     */
    public boolean addAffectedAsset(AffectedAsset affectedAsset) {
        // The cap is checked before the duplicate check, so once the list is full even an asset
        // that would only merge is rejected.
        if (affectedAssets.size() >= getAffectedAssetCountLimit()) {
            log.info(String.format("受影响资产列表超过 %s，添加受影响资产失败", getAffectedAssetCountLimit() + ""));
            return false;
        }

        // The originating asset counts as accepted but is not stored.
        if (StringUtils.equals(affectedAsset.getAffectedAssetId().getId(), getAssetId().getId())) {
            return true;
        }

        List<AffectedAsset> affectedAssetList = affectedAssets.stream().filter(item ->
                StringUtils.equals(affectedAsset.getAffectedAssetId().getId(), item.getAffectedAssetId().getId())).collect(Collectors.toList());
        //不存在
        if (CollectionUtils.isEmpty(affectedAssetList)) {
            affectedAssets.add(affectedAsset);
        } else {
            // A repeated id is merged into the first existing entry only when both contexts are
            // alter contexts; otherwise the new entry is dropped while true is still returned.
            if (affectedAsset.getAffectedContext() instanceof AlterAffectedAssetContext
                    && affectedAssetList.get(0).getAffectedContext() instanceof AlterAffectedAssetContext) {
                AlterAffectedAssetContext alterAffectedAssetContext =
                        (AlterAffectedAssetContext) affectedAssetList.get(0).getAffectedContext();
                alterAffectedAssetContext.merger((AlterAffectedAssetContext) affectedAsset.getAffectedContext());
            }
        }
        return true;
    }

    /**
     * 检查受影响信息是否需要分页
     *
     * @param pageSize 分页大小
     * @param pageNum  页码
     * @return true是有下一页，false 否
     */
    public boolean checkAffectedAssetPaging(int pageSize, int pageNum) {
        // Example: pageSize 10 and pageNum 2 give endIndex 19, so a next page exists when there
        // are more than 20 assets.
        int endIndex = pageNum * pageSize - 1;
        return affectedAssets.size() > endIndex + 1;
    }

    /**
     * 受影响资产分页处理
     *
     * @param pageSize 分页大小
     * @param pageNum  页码
     */
    public void affectedAssetPaging(int pageSize, int pageNum) {
        if (CollectionUtils.isEmpty(affectedAssets)) {
            return;
        }

        if (checkAffectedAssetPaging(pageSize, pageNum)) {
            // Only true is ever written here; when no next page exists the key stays unset and
            // isNextPage reads false.
            setNextPage(true);
        }
        // Example: 25 assets, pageSize 10, pageNum 3 give indices 20..29, clipped to 20..24, so 5
        // assets remain; pageNum 4 clips to subList(25, 25) and leaves an empty page.
        int beginIndex = (pageNum - 1) * pageSize;
        int endIndex = pageNum * pageSize - 1;

        beginIndex = Math.min(beginIndex, affectedAssets.size());
        endIndex = Math.min(endIndex, affectedAssets.size() - 1);

        // The list is replaced by a subList view, so a second paging call works on the already
        // trimmed page.
        this.affectedAssets = affectedAssets.subList(beginIndex, endIndex + 1);
    }

    /**
     * 设置是否有下一页
     *
     * @param isNextPage True为有下一页，否则没有下一页
     */
    public void setNextPage(boolean isNextPage) {
        this.affectAnalyseContext.put(AffectAnalyseContextKey.IS_NEXT_PAGE, isNextPage);
    }

    public boolean isNextPage() {
        Object object = affectAnalyseContext.get(AffectAnalyseContextKey.IS_NEXT_PAGE);
        if (null == object) {
            return false;
        }
        // Expects the Boolean written by setNextPage.
        return (boolean) object;
    }

    /**
     * 事件发起者
     */
    private AssetId assetId;

    /**
     * 事件类型
     */
    private AffectAnalyseEventType affectAnalyseEventType;

    /**
     * 影响分析上下文信息，可以通过该对象在不同阶段之间传递数据
     */
    private Map<String, Object> affectAnalyseContext = new HashMap<>();

    /**
     * 受影响资产
     */
    private List<AffectedAsset> affectedAssets = new ArrayList<>();
}
