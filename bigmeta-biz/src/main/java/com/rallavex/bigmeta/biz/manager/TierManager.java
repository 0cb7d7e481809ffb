package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;
import com.rallavex.bigmeta.biz.model.tier.TierModel;

import java.util.List;

/**
 * 数据管理-分级管理
 */
public interface TierManager {

    /**
     * 分页查询分级分组
     */
    Pagination<TierModel> pageQueryTierGroup(TierModel model, Long pageSize, Long pageNum);

    /**
     * 分页查询分级
     */
    Pagination<TierModel> pageQueryTier(TierModel model, Long pageSize, Long pageNum);

    /**
     * 创建分级分组
     */
    void createTierGroup(TierModel model);

    /**
     * 分级分组详情
     */
    TierModel tierGroupDetail(String code, Long tenantId);

    /**
     * 分级分组更新
     */
    void updateTierGroup(TierModel model);

    /**
     * 分级分组删除
     */
    void deleteGroup(String groupCode, Long tenantId);

    /**
     * 创建分级
     */
    void create(TierModel model);

    /**
     * 删除分级
     */
    void delete(String code, Long tenantId);

    /**
     * 分级更新
     */
    void update(TierModel model);

    /**
     * 分级-查询当前所属的分类tab列表
     */
    Pagination<ClassificationModel> classificationList(String tierCode, String classificationName, Long pageSize, Long pageNum, Long tenantId);

    /**
     * 分级-详情
     */
    TierModel tierDetail(String code, Long tenantId);

    /**
     * 分级-绑定
     */
    void bound(String tierCode, List<String> classificationCodes, Long tenantId);

    /**
     * 分级-解绑
     */
    void unbound(String tierCode, String classificationCode, Long tenantId);
}
