/*
 * Manages tier groups and tiers, both stored through TierService and told apart by TierTypeEnum,
 * along with how tiers are bound to classifications through the relation service. Entries are
 * looked up by code within a tenant: a missing entry raises a not-found error, and a taken code or
 * name raises an already-exists error. A group's hasChildren flag is set when a tier is created
 * under it and cleared when its last tier is deleted. Deleting a group or tier is refused while
 * any tier involved is bound to a classification. Listing a tier's classifications goes from the
 * tier code through its relation record to the classification codes, which are then paged.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.bigmeta.biz.enums.TierTypeEnum;
import com.rallavex.bigmeta.biz.manager.TierManager;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;
import com.rallavex.bigmeta.biz.model.classification.ClassificationTierRelationModel;
import com.rallavex.bigmeta.biz.model.tier.TierModel;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.service.ClassificationService;
import com.rallavex.bigmeta.service.ClassificationTierRelationService;
import com.rallavex.bigmeta.service.TierService;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class TierManagerImpl implements TierManager {

    @Resource
    private TierService tierService;

    @Resource
    private ClassificationTierRelationService relationService;

    @Resource
    private ClassificationService classificationService;

    /**
     * Both page queries pass the filter model unchanged to the same pageQuery. Any difference
     * between the group and tier results comes from the model the caller supplies.
     */
    @Override
    public Pagination<TierModel> pageQueryTierGroup(TierModel model, Long pageSize, Long pageNum) {
        return tierService.pageQuery(model, pageSize, pageNum);
    }

    @Override
    public Pagination<TierModel> pageQueryTier(TierModel model, Long pageSize, Long pageNum) {
        return tierService.pageQuery(model, pageSize, pageNum);
    }

    /**
     * The code is checked before the name, so a model that repeats both gets CODE_ALREADY_EXISTS.
     * Both checks use the model's own type together with its groupCode and groupName.
     */
    @Override
    public void createTierGroup(TierModel model) {
        boolean checkCode = tierService.checkExistsByCode(model.getType(), model.getGroupCode(), model.getTenantId());
        if (checkCode) {
            throw new BigMetaException(BizErrorCode.CODE_ALREADY_EXISTS);
        }
        boolean checkName = tierService.checkExistsByName(model.getType(), model.getGroupName(), model.getTenantId());
        if (checkName) {
            throw new BigMetaException(BizErrorCode.NAME_ALREADY_EXISTS);
        }
        tierService.insert(model);
    }

    @Override
    public TierModel tierGroupDetail(String code, Long tenantId) {
        // The lookup always uses the GROUP type, whatever the caller holds.
        TierModel model = tierService.selectByCode(TierTypeEnum.GROUP, code, tenantId);
        if (null == model) {
            throw new BigMetaException(BizErrorCode.TIER_GROUP_NOT_FOUND, code);
        }
        return model;
    }

    /**
     * Rolls back on any Exception. Only the description and update operator of the stored group
     * change, and an empty description keeps the stored one; code and name stay as they are.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateTierGroup(TierModel model) {
        TierModel tierGroupModel = tierService.selectByCode(model.getType(), model.getGroupCode(), model.getTenantId());
        if (null == tierGroupModel) {
            throw new BigMetaException(BizErrorCode.TIER_GROUP_NOT_FOUND, model.getGroupCode());
        }
        if (StringUtils.isNotEmpty(model.getDescription())) {
            tierGroupModel.setDescription(model.getDescription());
        }
        tierGroupModel.setUpdateOperator(model.getUpdateOperator());
        tierService.update(tierGroupModel);
    }

    /**
     * A group with no tiers is deleted directly. Otherwise it is refused when any of its tier
     * codes has a classification relation. In both cases only the group row is deleted by this
     * method.
     */
    @Override
    public void deleteGroup(String groupCode, Long tenantId) {
        TierModel tierModel = tierService.selectByCode(TierTypeEnum.GROUP, groupCode, tenantId);
        if (null == tierModel) {
            throw new BigMetaException(BizErrorCode.TIER_GROUP_NOT_FOUND, groupCode);
        }
        List<TierModel> tierModels = tierService.selectTierByGroupCode(groupCode, tenantId);
        if (CollectionUtils.isEmpty(tierModels)) {
            tierService.deleteByCode(TierTypeEnum.GROUP, groupCode, tenantId);
        } else {
            List<String> tierCodes = tierModels.stream().map(TierModel::getCode).collect(Collectors.toList());
            if (relationService.checkExistsByTierCodes(tierCodes, tenantId)) {
                throw new BigMetaException(BizErrorCode.CANNOT_DELETE_TIER_GROUP);
            } else {
                tierService.deleteByCode(TierTypeEnum.GROUP, groupCode, tenantId);
            }
        }
    }

    /**
     * The parent group must exist. The code's uniqueness is checked against the TIER type only.
     * The group's name is copied onto the tier, and the group's hasChildren is switched on and
     * saved only when the first tier arrives.
     */
    @Override
    public void create(TierModel model) {
        TierModel groupModel = tierService.selectByCode(TierTypeEnum.GROUP, model.getGroupCode(), model.getTenantId());
        if (null == groupModel) {
            throw new BigMetaException(BizErrorCode.TIER_GROUP_NOT_FOUND, model.getGroupCode());
        }
        boolean checkCode = tierService.checkExistsByCode(TierTypeEnum.TIER, model.getCode(), model.getTenantId());
        if (checkCode) {
            throw new BigMetaException(BizErrorCode.CODE_ALREADY_EXISTS);
        }
        model.setGroupName(groupModel.getGroupName());
        tierService.insert(model);
        if (!groupModel.getHasChildren()) {
            groupModel.setHasChildren(true);
            tierService.update(groupModel);
        }
    }

    @Override
    public void delete(String code, Long tenantId) {
        // A bound tier is refused before its existence is checked, so a bound code always gets
        // CANNOT_DELETE_TIER.
        if (relationService.checkExistsByTierCodes(Lists.newArrayList(code), tenantId)) {
            throw new BigMetaException(BizErrorCode.CANNOT_DELETE_TIER);
        } else {
            TierModel tierModel = tierService.selectByCode(TierTypeEnum.TIER, code, tenantId);
            if (null == tierModel) {
                throw new BigMetaException(BizErrorCode.TIER_NOT_FOUND, code);
            }
            tierService.deleteByCode(TierTypeEnum.TIER, code, tenantId);
            // After the delete, the group's remaining tiers are re-read. If none are left, the
            // group row is fetched and its hasChildren is cleared.
            List<TierModel> tierModels = tierService.selectTierByGroupCode(tierModel.getGroupCode(), tenantId);
            if (CollectionUtils.isEmpty(tierModels)) {
                TierModel groupTierModel = tierService.selectGroupTierByGroupCode(tierModel.getGroupCode(), tenantId);
                groupTierModel.setHasChildren(false);
                tierService.update(groupTierModel);
            }
        }
    }

    /**
     * The lookup uses the model's own type. Unlike updateTierGroup, the description is replaced
     * even when it is null or empty.
     */
    @Override
    public void update(TierModel model) {
        TierModel tierModel = tierService.selectByCode(model.getType(), model.getCode(), model.getTenantId());
        if (null == tierModel) {
            throw new BigMetaException(BizErrorCode.TIER_NOT_FOUND, model.getCode());
        }
        tierModel.setDescription(model.getDescription());
        tierModel.setUpdateOperator(model.getUpdateOperator());
        tierService.update(tierModel);
    }

    @Override
    public Pagination<ClassificationModel> classificationList(String tierCode, String classificationName, Long pageSize,
                                                              Long pageNum, Long tenantId) {
        // The tier must exist. A missing relation, or no codes for this tier in its tierCodeMap,
        // gives an empty page. Otherwise the classifications are paged, restricted to those codes
        // and filtered by classificationName.
        TierModel tierModel = tierService.selectByCode(TierTypeEnum.TIER, tierCode, tenantId);
        if (null == tierModel) {
            throw new BigMetaException(BizErrorCode.TIER_NOT_FOUND, tierCode);
        }
        ClassificationTierRelationModel relation = relationService.selectByTierCodes(Lists.newArrayList(tierCode), tenantId);
        if (null == relation) {
            return new Pagination<>(Lists.newArrayList());
        }
        List<String> classificationCodes = relation.getTierCodeMap().get(tierCode);
        if (CollectionUtils.isNotEmpty(classificationCodes)) {
            ClassificationModel model = new ClassificationModel();
            model.setTenantId(tenantId);
            model.setName(classificationName);
            return classificationService.pageQueryByModel(model, pageSize, pageNum, classificationCodes);
        }
        return new Pagination<>(Lists.newArrayList());
    }

    @Override
    public TierModel tierDetail(String code, Long tenantId) {
        TierModel model = tierService.selectByCode(TierTypeEnum.TIER, code, tenantId);
        if (null == model) {
            throw new BigMetaException(BizErrorCode.TIER_NOT_FOUND, code);
        }
        return model;
    }

    @Override
    public void bound(String tierCode, List<String> classificationCodes, Long tenantId) {
        // Binding and unbinding pass straight to the relation service, with no check here that the
        // tier or classifications exist.
        relationService.batchInsertByTierCode(tierCode, classificationCodes, tenantId);
    }

    @Override
    public void unbound(String tierCode, String classificationCode, Long tenantId) {
        relationService.deleteByTierCode(tierCode, classificationCode, tenantId);
    }
}
