/*
 * Manages classification records per tenant and keeps their tier links, their directory's
 * hasChildren flag and their config status in step. pageQuery loads one page, then fills in tiers
 * and a configStatus flag for each record from batch lookups keyed by classification code. create,
 * update and deleteByCode run in one transaction each, so a failure in a later step undoes the row
 * change. create and move accept only a directory whose level equals the configured leavesLevel.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.bigmeta.biz.manager.ClassificationManager;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;
import com.rallavex.bigmeta.biz.model.classification.ClassificationTierRelationModel;
import com.rallavex.bigmeta.biz.model.classification.directory.DirectoryModel;
import com.rallavex.bigmeta.biz.model.tier.TierModel;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationModel;
import com.rallavex.bigmeta.mining.service.ClassificationConfigService;
import com.rallavex.bigmeta.service.ClassificationDirectoryService;
import com.rallavex.bigmeta.service.ClassificationService;
import com.rallavex.bigmeta.service.ClassificationTierRelationService;
import com.rallavex.bigmeta.service.TierService;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ClassificationManagerImpl implements ClassificationManager {

    private static final Logger log = LoggerFactory.getLogger(ClassificationManagerImpl.class);

    @Resource
    private ClassificationService classificationService;
    @Resource
    private ClassificationDirectoryService directoryService;
    @Resource
    private TierService tierService;
    @Resource
    private ClassificationTierRelationService relationService;
    @Resource
    private ClassificationConfigService configService;
    /**
     * Directory level that may hold classifications; create and move reject any directory whose
     * level differs from this value.
     */
    @Value("${bigmeta.leaves-level}")
    private int leavesLevel;
    private static final Logger LOGGER = LoggerFactory.getLogger(ClassificationManagerImpl.class);

    @Override
    public Pagination<ClassificationModel> pageQuery(ClassificationModel request, Long pageSize, Long pageNum) {
        Pagination<ClassificationModel> classificationPage = classificationService.pageQueryByModel(request, pageSize, pageNum,null);
        // A null or empty page falls through to a fresh empty Pagination built from an empty list,
        // not the object the service returned.
        if (null != classificationPage && CollectionUtils.isNotEmpty(classificationPage.getResult())) {
            List<ClassificationModel> records = classificationPage.getResult();
            List<String> classificationCodeList = records.stream().map(ClassificationModel::getCode).collect(Collectors.toList());
            // One config query and one relation query cover every code on the page, so the loop
            // below only does map lookups for them.
            Map<String, DataClassificationModel> configMap = getClassificationConfigMap(request.getTenantId(), classificationCodeList);
            ClassificationTierRelationModel relationModel = relationService.selectByClassificationCodes(classificationCodeList, request.getTenantId());
            if (null != relationModel) {
                for (ClassificationModel classificationModel : records) {
                    String classificationCode = classificationModel.getCode();
                    // The relation model maps each classification code to its tier codes; a code
                    // with no entry or an empty list keeps whatever tiers it already had.
                    List<String> tierCodes = relationModel.getClassificationCodeMap().get(classificationCode);
                    if (CollectionUtils.isNotEmpty(tierCodes)) {
                        //查询层级信息
                        List<TierModel> tierModels = tierService.selectByCodes(tierCodes, request.getTenantId());
                        classificationModel.setTiers(tierModels);
                    }
                    // configStatus is reset to 0 and raised to 1 only when a config entry exists
                    // for the code; for codes A and B with config only for A, A gets 1 and B gets
                    // 0.
                    classificationModel.setConfigStatus(0);
                    DataClassificationModel dataClassificationModel = configMap.get(classificationModel.getCode());
                    if (null != dataClassificationModel) {
                        classificationModel.setConfigStatus(1);
                    }
                }
            } else {
                // With no relation model, tiers are left untouched and only configStatus is set,
                // using the same 0/1 rule.
                for (ClassificationModel classificationModel : records) {
                    classificationModel.setConfigStatus(0);
                    DataClassificationModel dataClassificationModel = configMap.get(classificationModel.getCode());
                    if (null != dataClassificationModel) {
                        classificationModel.setConfigStatus(1);
                    }
                }
            }
            return classificationPage;
        }
        return new Pagination<ClassificationModel>(Lists.newArrayList());
    }

    /**
     * Duplicate codes are folded into a set before the query; an empty or null result yields an
     * empty map, and Collectors.toMap throws IllegalStateException if two returned entries share a
     * code.
     */
    private Map<String, DataClassificationModel> getClassificationConfigMap(Long tenantId, List<String> classificationCodeList) {
        List<DataClassificationModel> dataClassificationModels
                = configService.queryClassificationList(Sets.newHashSet(classificationCodeList), tenantId);
        Map<String, DataClassificationModel> configMap = new HashMap<>(16);
        if (CollectionUtils.isNotEmpty(dataClassificationModels)) {
            configMap = dataClassificationModels.stream().collect(
                    Collectors.toMap(DataClassificationModel::getCode,Function.identity()));
        }
        return configMap;
    }

    @Override
    public ClassificationModel queryByCode(String code, Long tenantId) {
        // Returns null for an unknown code; tiers come from the tier codes held on the loaded
        // model, not from the relation service.
        ClassificationModel model = classificationService.selectByCode(code, tenantId);
        if (null != model) {
            List<TierModel> tierModels = tierService.selectByCodes(model.getTierCodes(), tenantId);
            model.setTiers(tierModels);
            return model;
        }
        return null;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void create(ClassificationModel model) {
        // Name is checked before code, so input that repeats both an existing name and an existing
        // code fails with NAME_ALREADY_EXISTS.
        boolean existsByName = classificationService.checkExistsByName(model.getName(), model.getTenantId());
        if (existsByName) {
            LogUtils.error(LOGGER, "Failed to create classification, classification name already exists, name = {}, tenantId = {}", model.getName(),
                    model.getTenantId());
            throw new BigMetaException(BizErrorCode.NAME_ALREADY_EXISTS);
        }
        boolean existsByCode = classificationService.checkExistsByCode(model.getCode(), model.getTenantId());
        if (existsByCode) {
            LogUtils.error(LOGGER, "Failed to create classification, classification name already exists, code = {}, tenantId = {}", model.getCode(),
                    model.getTenantId());
            throw new BigMetaException(BizErrorCode.CODE_ALREADY_EXISTS);
        }
        // The directory is loaded both to validate it and to read its level and hasChildren flag
        // below.
        DirectoryModel directoryModel = directoryService.selectById(model.getDirectoryId(), model.getTenantId());
        if (null == directoryModel) {
            LogUtils.error(LOGGER, "Failed to create classification. The classification directory does not exist, directoryId = {}, tenantId = {}", model.getDirectoryId(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.DIRECTORY_NOT_FOUND);
        }

        if (!directoryModel.getLevel().equals(leavesLevel)) {
            LogUtils.error(LOGGER, "Failed to create classification. The classification directory is not the fourth level, directoryId = {}, tenantId = {}", model.getDirectoryId(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.NO_LEAF_DIRECTORY_CANNOT_CREATE_CLASSIFICATION);
        }

        // Inserted only after all checks pass; if the directory update or relation insert then
        // throws, rollbackFor = Exception undoes this insert too.
        classificationService.insert(model);
        // The directory row is written only when the flag changes from false to true, so adding to
        // a directory that already has children costs no extra update.
        if (!directoryModel.getHasChildren()) {
            directoryModel.setHasChildren(true);
            directoryService.updateById(directoryModel);
        }
        // Tier relations are written only when tier codes are given; a classification may be
        // created with none.
        if (CollectionUtils.isNotEmpty(model.getTierCodes())){
            relationService.batchInsertByClassificationCode(model.getCode(), model.getTierCodes(), model.getTenantId());
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void update(ClassificationModel model) {
        // An empty or null tierCodes list leaves the existing tier relations as they are rather
        // than clearing them.
        classificationService.updateByCode(model);
        if (CollectionUtils.isNotEmpty(model.getTierCodes())){
            relationService.updateByClassificationCode(model.getCode(), model.getTierCodes(), model.getTenantId());
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteByCode(String code, Long tenantId) {
        // Loading the record first both rejects unknown codes and keeps its directoryId for the
        // hasChildren check after deletion.
        ClassificationModel classificationModel = classificationService.selectByCode(code, tenantId);
        if (null == classificationModel) {
            LogUtils.error(LOGGER, "Failed to delete. Classification does not exist, code = {}, tenantId = {}", code, tenantId);
            throw new BigMetaException(BizErrorCode.CLASSIFICATION_NOT_FOUND);
        }
        classificationService.deleteByCode(code, tenantId);
        // Relations are removed in the same transaction as the classification row.
        relationService.deleteByClassificationCode(code, tenantId);
        ClassificationModel model = new ClassificationModel();
        model.setDirectoryId(classificationModel.getDirectoryId());
        model.setTenantId(tenantId);
        // Only emptiness matters here, so the first page of up to 20 records in the same directory
        // is enough to tell whether any classification remains.
        Pagination<ClassificationModel> modelPagination = classificationService.pageQueryByModel(model, 20L, 1L,null);
        if (null == modelPagination || CollectionUtils.isEmpty(modelPagination.getResult())) {
            // The update carries only id, tenant and a false hasChildren flag, taken from the
            // deleted record's directory.
            DirectoryModel directoryModel = new DirectoryModel();
            directoryModel.setId(classificationModel.getDirectoryId());
            directoryModel.setTenantId(classificationModel.getTenantId());
            directoryModel.setHasChildren(false);
            directoryService.updateById(directoryModel);
        }

    }

    @Override
    public void move(String code, Long directoryId, Long tenantId) {
        // The target directory is validated before the classification is loaded, so a bad
        // directory is reported even when the code is also unknown.
        DirectoryModel directoryModel = directoryService.selectById(directoryId, tenantId);
        if (null == directoryModel) {
            LogUtils.error(LOGGER, "Failed to move. The directory does not exist, directoryId = {}, tenantId = {}", directoryId, tenantId);
            throw new BigMetaException(BizErrorCode.DIRECTORY_NOT_FOUND, directoryId);
        }

        if (!directoryModel.getLevel().equals(leavesLevel)) {
            LogUtils.error(LOGGER, "Move failed, can only be moved to a leaf directory, directoryId = {}, tenantId = {}", directoryId, tenantId);
            throw new BigMetaException(BizErrorCode.TARGET_DIRECTORY_IS_NOT_A_LEAF_DIRECTORY);
        }

        ClassificationModel classificationModel = classificationService.selectByCode(code, tenantId);
        if (null == classificationModel) {
            LogUtils.error(LOGGER, "Failed to move. Classification does not exist, code = {}, tenantId = {}", code, tenantId);
            throw new BigMetaException(BizErrorCode.CLASSIFICATION_NOT_FOUND);
        }
        // Only directoryId changes; this method has no @Transactional annotation, and the write
        // goes by the loaded record's id rather than its code.
        classificationModel.setDirectoryId(directoryId);
        classificationService.updateById(classificationModel);
    }
}
