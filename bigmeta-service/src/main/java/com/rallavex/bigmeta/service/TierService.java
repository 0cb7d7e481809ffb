/*
 * Manages tiers addressed by tier type, code and tenant. It offers paged queries, insert and
 * update, existence checks by name or code, lookups by code, code list or group code, delete by
 * code, and a batch rename of a group name keyed by group code.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.biz.enums.TierTypeEnum;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.tier.TierModel;

import java.util.List;

import org.springframework.lang.Nullable;

public interface TierService {

    /**
     * May return null instead of an empty page; page size comes before page number here.
     */
    @Nullable Pagination<TierModel> pageQuery(
            TierModel model, Long pageSize, Long pageNum);

    boolean checkExistsByName(TierTypeEnum tierType, String name,
            Long tenantId);

    boolean checkExistsByCode(TierTypeEnum tierType, String code, Long tenantId);

    void insert(TierModel model);

    void update(TierModel model);

    TierModel selectByCode(TierTypeEnum tierType, String code, Long tenantId);

    List<TierModel> selectByCodes(List<String> codes, Long tenantId);

    @Nullable List<TierModel> selectTierByGroupCode(String groupCode, Long tenantId);

    TierModel selectGroupTierByGroupCode(String groupCode, Long tenantId);

    void deleteByCode(TierTypeEnum type, String code, Long tenantId);

    /**
     * Keyed by group code rather than by tier code, so one call covers the tiers that share that
     * group code.
     */
    void batchUpdateGroupNameByGroupCode(
            String groupCode, String newTierGroupName, Long tenantId);
}
