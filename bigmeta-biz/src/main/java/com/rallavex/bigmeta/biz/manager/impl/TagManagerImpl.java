/*
 * Reads stored entity-tag rows and resolves each tag code to its classification, so tags can be
 * shown by name. queryTagByColumnGuid lists the tags on one column of a tenant. queryTagMetrics
 * ranks the tenant's tag counts and names the top ten.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.bigmeta.biz.manager.TagManager;
import com.rallavex.bigmeta.biz.manager.dto.TagDTO;
import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTagsDO;
import com.rallavex.bigmeta.service.ClassificationService;
import com.rallavex.bigmeta.service.EntityTagsService;
import com.rallavex.bigmeta.service.req.EntityTagsRequest;
import com.rallavex.bigmeta.tag.TagMetrics;
import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class TagManagerImpl implements TagManager {

    @Resource
    private EntityTagsService entityTagsService;

    @Resource
    private ClassificationService classificationService;

    @Override
    public List<TagDTO> queryTagByColumnGuid(String columnGuid, Long tenantId) {
        Checker.checkNotEmpty(columnGuid, SystemErrorCode.PARAMS_CHECK_ERROR_1, "column guid is empty");
        Checker.checkNotNull(tenantId, SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null");

        EntityTagsRequest entityTagsRequest = new EntityTagsRequest();
        entityTagsRequest.setGuid(columnGuid);
        entityTagsRequest.setTenantId(tenantId);

        List<EntityTagsDO> entityTagsDOS = entityTagsService.selectEntityTagsList(entityTagsRequest);

        // A column with no tag rows gets a new mutable empty list rather than null.
        if (CollectionUtils.isEmpty(entityTagsDOS)) {
            return Lists.newArrayList();
        }

        List<TagDTO> tagDTOS = Lists.newArrayList();

        entityTagsDOS.forEach(entityTagsDO -> {
            // Each tag row triggers its own classification lookup. A row whose code has no
            // classification for this tenant is dropped from the result without notice.
            ClassificationModel classificationModel = classificationService.selectByCode(entityTagsDO.getClassificationCode(), tenantId);
            if (Objects.isNull(classificationModel)) {
                return;
            }
            TagDTO tagDTO = new TagDTO();
            tagDTO.setTagCode(classificationModel.getCode());
            tagDTO.setTagName(classificationModel.getName());
            // Tier codes are stored as one comma-separated string, so "t1,t2" becomes [t1, t2].
            // Parts are not trimmed, so "t1, t2" keeps a leading space on "t2". When the string is
            // null or empty, tierCodes is left unset.
            if (StringUtils.isNotEmpty(entityTagsDO.getTierCode())) {
                tagDTO.setTierCodes(Stream.of(entityTagsDO.getTierCode().split(",")).collect(Collectors.toList()));
            }
            tagDTOS.add(tagDTO);
        });

        return tagDTOS;
    }

    @Override
    public List<TagMetrics> queryTagMetrics(Long tenantId) {
        List<TagMetrics> tagMetricsList = entityTagsService.queryTagMetrics(tenantId);
        // Sorts by count from highest to lowest and keeps the first ten, then names only those
        // ten, which limits classification lookups to ten. The metric objects are changed in
        // place. A tag code with no classification shows the code itself as its name.
        tagMetricsList = tagMetricsList.stream().sorted(Comparator.comparing(TagMetrics::getCount).reversed()).limit(10).map(tagMetrics -> {
            ClassificationModel classificationModel = classificationService.selectByCode(tagMetrics.getTagCode(), tenantId);
            if (Objects.nonNull(classificationModel)) {
                tagMetrics.setTagName(classificationModel.getName());
            } else {
                tagMetrics.setTagName(tagMetrics.getTagCode());
            }
            return tagMetrics;
        }).collect(Collectors.toList());
        return tagMetricsList;
    }
}
