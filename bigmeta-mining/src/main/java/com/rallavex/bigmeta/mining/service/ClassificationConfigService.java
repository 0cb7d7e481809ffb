package com.rallavex.bigmeta.mining.service;

import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationModel;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationQuery;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationTier;

import java.util.List;
import java.util.Set;

/**
 * @ClassName ClassificationConfigService
 */
public interface ClassificationConfigService {


    /**
     * 插入配置
     *
     * @param dataClassificationModel
     * @return
     */
    Long insert(DataClassificationModel dataClassificationModel);

    /**
     * 分级配置查询
     *
     * @param dataClassificationQuery
     * @return
     */
    List<DataClassificationModel> query(DataClassificationQuery dataClassificationQuery);

    /**
     * 根据code查询
     *
     * @param classificationCode
     * @param tenantId
     * @return
     */
    DataClassificationModel queryByCodeAndTenantId(String classificationCode, Long tenantId);

    /**
     * 根据code列表查询数据分级列表
     *
     * @param classifySet
     * @param tenantId
     * @return
     */
    List<DataClassificationModel> queryClassificationList(Set<String> classifySet,Long tenantId);

    /**
     * 更新配置
     *
     * @param dataClassificationModel
     */
    void update(DataClassificationModel dataClassificationModel);

    /**
     * 根据code移除配置
     *
     * @param code
     * @param tenantId
     */
    void deleteById(String code, Long tenantId);

    /**
     * 批量查询数据等级列表
     *
     * @param tireIds
     * @return
     */
    List<DataClassificationTier> queryTierCodeList(List<Long> tireIds);

    /**
     * 查询数据等级
     *
     * @param tireId
     * @return
     */
    String queryTierCode(Long tireId);

}
