/*
 * Maintains links between classification codes and tier codes per tenant, one stored row per pair,
 * through the MyBatis-Plus relation mapper. The two lookups differ only in which code column they
 * match. Both pass their partly built wrapper to a shared helper, which adds the tenant and
 * live-row conditions and folds the rows into two maps, one for each direction. Writers append
 * pairs blindly, append after checking each pair is new, or replace a classification's whole set.
 * Deletes remove either a single pair or all links of a classification.
 */
package com.rallavex.bigmeta.service.impl;

import com.rallavex.bigmeta.biz.model.classification.ClassificationTierRelationModel;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.ClassificationErrorCode;
import com.rallavex.bigmeta.dao.dataobj.classification.ClassificationTierRelationDO;
import com.rallavex.bigmeta.dao.mapper.rdms.ClassificationTierRelationMapper;
import com.rallavex.bigmeta.service.ClassificationTierRelationService;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ClassificationTierRelationServiceImpl implements ClassificationTierRelationService {

    private static final Logger log = LoggerFactory.getLogger(ClassificationTierRelationServiceImpl.class);

    @Resource
    private ClassificationTierRelationMapper relationMapper;

    /**
     * One code uses equality and several use IN. A null list throws at size(), and an empty list
     * takes the IN branch.
     */
    @Override
    public ClassificationTierRelationModel selectByClassificationCodes(List<String> codeList, Long tenantId) {
        LambdaQueryWrapper<ClassificationTierRelationDO> wrapper = Wrappers.lambdaQuery();
        if (codeList.size() == 1) {
            wrapper.eq(ClassificationTierRelationDO::getClassificationCode, codeList.get(0));
        } else {
            wrapper.in(ClassificationTierRelationDO::getClassificationCode, codeList);
        }
        return getClassificationTierRelationModel(tenantId, wrapper);
    }

    /**
     * Mirror of selectByClassificationCodes, matching on the tier column instead.
     */
    @Override
    public ClassificationTierRelationModel selectByTierCodes(List<String> codeList, Long tenantId) {
        LambdaQueryWrapper<ClassificationTierRelationDO> wrapper = Wrappers.lambdaQuery();
        if (codeList.size() == 1) {
            wrapper.eq(ClassificationTierRelationDO::getTierCode, codeList.get(0));
        } else {
            wrapper.in(ClassificationTierRelationDO::getTierCode, codeList);
        }
        return getClassificationTierRelationModel(tenantId, wrapper);
    }

    /**
     * Mutates the caller's wrapper by adding the tenant and live-row conditions, so callers supply
     * only the code condition. Returns null when no row matches.
     */
    @Nullable
    private ClassificationTierRelationModel getClassificationTierRelationModel(Long tenantId, LambdaQueryWrapper<ClassificationTierRelationDO> wrapper) {
        wrapper.eq(ClassificationTierRelationDO::getTenantId, tenantId);
        wrapper.eq(ClassificationTierRelationDO::getIsDeleted, false);
        List<ClassificationTierRelationDO> classificationTierRelationList = relationMapper.selectList(wrapper);
        if (CollectionUtils.isNotEmpty(classificationTierRelationList)) {
            Map<String, List<String>> classificationMap = Maps.newHashMap();
            Map<String, List<String>> tierMap = Maps.newHashMap();
            // Builds both directions at once and skips a code already present in a list, so
            // duplicate stored rows collapse. For example, rows (C1,T1), (C1,T2), (C2,T1) and
            // (C1,T1) give classification map C1 to [T1,T2] and C2 to [T1], and tier map T1 to
            // [C1,C2] and T2 to [C1]. Each list keeps first-seen order.
            for (ClassificationTierRelationDO relation : classificationTierRelationList) {
                if (classificationMap.containsKey(relation.getClassificationCode())) {
                    if (!classificationMap.get(relation.getClassificationCode()).contains(relation.getTierCode())) {
                        classificationMap.get(relation.getClassificationCode()).add(relation.getTierCode());
                    }
                } else {
                    List<String> tierCodeList = Lists.newArrayList();
                    tierCodeList.add(relation.getTierCode());
                    classificationMap.put(relation.getClassificationCode(), tierCodeList);
                }
                if (tierMap.containsKey(relation.getTierCode())) {
                    if (!tierMap.get(relation.getTierCode()).contains(relation.getClassificationCode())) {
                        tierMap.get(relation.getTierCode()).add(relation.getClassificationCode());
                    }
                } else {
                    List<String> classificationCodeList = Lists.newArrayList();
                    classificationCodeList.add(relation.getClassificationCode());
                    tierMap.put(relation.getTierCode(), classificationCodeList);
                }
            }
            ClassificationTierRelationModel relationModel = new ClassificationTierRelationModel();
            relationModel.setClassificationCodeMap(classificationMap);
            relationModel.setTierCodeMap(tierMap);
            return relationModel;
        }
        return null;
    }


    /**
     * True when any live link in the tenant points at any of the given tier codes. A null list
     * throws at size().
     */
    @Override
    public Boolean checkExistsByTierCodes(List<String> codeList, Long tenantId) {
        LambdaQueryWrapper<ClassificationTierRelationDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationTierRelationDO::getIsDeleted, false);
        wrapper.eq(ClassificationTierRelationDO::getTenantId, tenantId);
        if (codeList.size() == 1) {
            wrapper.eq(ClassificationTierRelationDO::getTierCode, codeList.get(0));
        } else {
            wrapper.in(ClassificationTierRelationDO::getTierCode, codeList);
        }
        return relationMapper.exists(wrapper);
    }

    /**
     * Inserts one row per tier code without checking for existing pairs. A repeated code, or a
     * second call, stores duplicate rows, which the lookup helper later merges.
     */
    @Override
    public void batchInsertByClassificationCode(String classificationCode, List<String> tierCodeList, Long tenantId) {
        tierCodeList.forEach(tierCode -> {
            ClassificationTierRelationDO relation = new ClassificationTierRelationDO();
            relation.setClassificationCode(classificationCode);
            relation.setTierCode(tierCode);
            relation.setTenantId(tenantId);
            relationMapper.insert(relation);
        });
    }

    /**
     * Each classification code is checked and then inserted before the next is handled. If a live
     * pair already exists, the method throws with the tier code, and rows inserted for earlier
     * codes are not removed here. For example, [C1, C2, C1] inserts C1 and C2, then finds the
     * first C1 and throws.
     */
    @Override
    public void batchInsertByTierCode(String tierCode, List<String> classificationCodes, Long tenantId) {
        classificationCodes.forEach(classificationCode -> {
            ClassificationTierRelationDO relation = new ClassificationTierRelationDO();
            relation.setClassificationCode(classificationCode);
            relation.setTierCode(tierCode);
            relation.setTenantId(tenantId);
            LambdaQueryWrapper<ClassificationTierRelationDO> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(ClassificationTierRelationDO::getClassificationCode, relation.getClassificationCode());
            wrapper.eq(ClassificationTierRelationDO::getTierCode, relation.getTierCode());
            wrapper.eq(ClassificationTierRelationDO::getTenantId, relation.getTenantId());
            wrapper.eq(ClassificationTierRelationDO::getIsDeleted, false);
            List<ClassificationTierRelationDO> classificationTierRelationDOList = relationMapper.selectList(wrapper);
            if (CollectionUtils.isNotEmpty(classificationTierRelationDOList)) {
                throw new BigMetaException(
                    ClassificationErrorCode.TIRE_GROUP_EXISTS_CLASSIFICATION_MAPPING,
                    classificationTierRelationDOList.get(0).getTierCode());
            } else {
                relationMapper.insert(relation);
            }
        });
    }

    /**
     * Replaces a classification's whole tier set. Its live links are deleted first, then one row
     * is inserted per code in the new list. An empty list leaves the classification with no links,
     * and a code repeated in the list is stored twice.
     */
    @Override
    public void updateByClassificationCode(String classificationCode, List<String> tierCodeList, Long tenantId) {
        LambdaQueryWrapper<ClassificationTierRelationDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationTierRelationDO::getIsDeleted, false);
        wrapper.eq(ClassificationTierRelationDO::getTenantId, tenantId);
        wrapper.eq(ClassificationTierRelationDO::getClassificationCode, classificationCode);
        relationMapper.delete(wrapper);
        tierCodeList.forEach(tierCode -> {
            ClassificationTierRelationDO relation = new ClassificationTierRelationDO();
            relation.setClassificationCode(classificationCode);
            relation.setTierCode(tierCode);
            relation.setTenantId(tenantId);
            relationMapper.insert(relation);
        });
    }

    /**
     * Removes only links that match both the tier code and the classification code, leaving the
     * tier's other classifications linked.
     */
    @Override
    public void deleteByTierCode(String tierCode, String classificationCode, Long tenantId) {
        LambdaQueryWrapper<ClassificationTierRelationDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationTierRelationDO::getIsDeleted, false);
        wrapper.eq(ClassificationTierRelationDO::getTenantId, tenantId);
        wrapper.eq(ClassificationTierRelationDO::getTierCode, tierCode);
        wrapper.eq(ClassificationTierRelationDO::getClassificationCode, classificationCode);
        relationMapper.delete(wrapper);
    }

    /**
     * Removes every live link of the classification in the tenant, whatever its tier.
     */
    @Override
    public void deleteByClassificationCode(String classificationCode, Long tenantId) {
        LambdaQueryWrapper<ClassificationTierRelationDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationTierRelationDO::getTenantId, tenantId);
        wrapper.eq(ClassificationTierRelationDO::getIsDeleted, false);
        wrapper.eq(ClassificationTierRelationDO::getClassificationCode, classificationCode);
        relationMapper.delete(wrapper);
    }
}
