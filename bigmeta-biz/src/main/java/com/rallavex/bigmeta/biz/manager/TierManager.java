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
    Pagination<TierModel> pageQueryTierGroup(TierModel query, Long pageNo, Long pageSize);

    /**
     * 分页查询分级
     */
    Pagination<TierModel> pageQueryTier(TierModel query, Long pageNo, Long pageSize);

    /**
     * 创建分级分组
     */
    void createTierGroup(TierModel model);

    /**
     * 分级分组详情
     */
    TierModel tierGroupDetail(String guid, Long tenantId);

    /**
     * 分级分组更新
     */
    void updateTierGroup(TierModel model);

    /**
     * 分级分组删除
     */
    void deleteGroup(String guid, Long tenantId);

    /**
     * 创建分级
     */
    void create(TierModel model);

    /**
     * 删除分级
     */
    void delete(String guid, Long tenantId);

    /**
     * 分级更新
     */
    void update(TierModel model);

    /**
     * 分级-查询当前所属的分类tab列表
     */
    Pagination<ClassificationModel> classificationList(String keyword, String type, Long groupId, Long pageNo, Long pageSize);

    /**
     * 分级-详情
     */
    TierModel tierDetail(String guid, Long tenantId);

    /**
     * 分级-绑定
     */
    void bound(String guid, List<String> objectGuids, Long tenantId);

    /**
     * 分级-解绑
     */
    void unbound(String guid, String objectGuid, Long tenantId);
}
