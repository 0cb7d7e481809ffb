/*
 * Declares the link between classification codes and tier codes, which can be written from either
 * side. Batch inserts are keyed by one classification code or by one tier code, an update is keyed
 * by the old classification code, and deletes go by tier or by classification. Lookups take a list
 * of codes from either side and are scoped to a tenant.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.biz.model.classification.ClassificationTierRelationModel;

import java.util.List;

import javax.annotation.Nullable;

public interface ClassificationTierRelationService {

    /**
     * May return null, while selectByTierCodes carries no nullability annotation; both return one
     * model for a whole list of codes.
     */
    @Nullable ClassificationTierRelationModel selectByClassificationCodes(
            List<String> classificationCodes, Long tenantId);

    ClassificationTierRelationModel selectByTierCodes(List<String> tierCodes, Long tenantId);

    Boolean checkExistsByTierCodes(List<String> tierCodes, Long tenantId);

    void batchInsertByClassificationCode(
            String classificationCode, List<String> tierCodes, Long tenantId);

    void batchInsertByTierCode(
            String tierCode, List<String> classificationCodes, Long tenantId);

    void updateByClassificationCode(
            String oldClassificationCode, List<String> tierCodes, Long tenantId);

    void deleteByTierCode(String tierCode, String classificationCode, Long tenantId);

    void deleteByClassificationCode(String classificationCode, Long tenantId);
}
