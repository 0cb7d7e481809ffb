/*
 * Stores and reads classification tags of lineage entities through the entity tags service,
 * converting between the EntityTags model and its data object with the injected converter.
 * saveIdentifiedEntityTags drives the main path: it loads the tags stored for a guid, meta version
 * and tenant, compares them with the identified classification-to-tier map, and on a difference
 * deletes the stored rows and saves new ones. Unchanged or empty input writes nothing. Other
 * methods read the tags of direct upstream lineage vertices, or update, batch save and delete tags
 * by guid.
 */
package com.rallavex.bigmeta.mining.propagation.tags;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTagsDO;
import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;
import com.rallavex.bigmeta.graphservice.model.ColumnVertexModel;
import com.rallavex.bigmeta.mining.enums.TagType;
import com.rallavex.bigmeta.mining.model.EntityIdentifyResult;
import com.rallavex.bigmeta.mining.model.EntityTags;
import com.rallavex.bigmeta.mining.propagation.config.LineageConfig;
import com.rallavex.bigmeta.mining.propagation.converter.EntityTagsConverter;
import com.rallavex.bigmeta.service.EntityTagsService;
import com.rallavex.bigmeta.service.LineageQueryService;
import com.rallavex.bigmeta.service.req.EntityTagsRequest;
import com.rallavex.bigmeta.service.req.LineageRequest;
import com.rallavex.bigmeta.service.res.VertexResponse;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * EntityTags Helper Service.
 */
@Component
public class EntityTagsHelper {
    private static final Logger log = LoggerFactory.getLogger(EntityTagsHelper.class);

    @Resource
    private EntityTagsConverter entityTagsConverter;
    @Resource
    private EntityTagsService entityTagsService;
    @Resource
    private LineageQueryService lineageQueryService;

    /**
     * save entityTags from identify result.
     *
     * @param identifyResult the EntityIdentifyResult
     * @return save result
     */
    public boolean saveIdentifiedEntityTags(EntityIdentifyResult identifyResult) {
        String entityGuid = identifyResult.getGuid();
        Long metaVersion = identifyResult.getMetaVersion();
        Long tenantId = identifyResult.getTenantId();
        // Only guid and meta version are required here; tenantId is passed on as given, possibly
        // null.
        if (StringUtils.isBlank(entityGuid) || metaVersion == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1,
                    "guid or meta version or classification or tier is null.");
        }

        Map<String, List<String>> classifyTiresMap = identifyResult.getClassificationTiresMap();
        List<EntityTags> existTagList = this.queryEntityTags(entityGuid, metaVersion, tenantId);
        // Nothing identified and nothing stored counts as a successful save with no write.
        if (MapUtils.isEmpty(classifyTiresMap) && CollectionUtils.isEmpty(existTagList)) {
            LogUtils.info(log, "entity {} tag is null.", entityGuid);
            return true;
        }

        // Built before any branch, so the first-save and replace paths save the same rows. It also
        // sorts each tier list of the result's map in place, so the comparison below joins sorted
        // tiers, matching the sorted form in which tiers are stored.
        List<EntityTags> entityTagsList = this.identifyResult2EntityTagsList(identifyResult);
        // tag为空或全部为空，保存无需判断，存在的tags，判断是否有变化
        if (CollectionUtils.isEmpty(existTagList)) {
            // The map is non-empty here, since the empty-map-and-no-stored-tags case returned
            // above.
            return this.batchSaveEntityTags(entityTagsList);
        }
        // Null tagType compares content only. If the new map is empty while tags exist, the counts
        // differ, so the stored rows are deleted and an empty list is saved, which counts as
        // success.
        if (isEntityTagsEquals(classifyTiresMap, existTagList, null)) {
            LogUtils.info(log, "entity {} new tag {} is same with lake.", entityGuid, classifyTiresMap.toString());
            return true;
        }
        // The delete request carries guid, tenant and meta version.
        this.deleteEntityTagsByGuid(entityGuid, metaVersion, tenantId);
        // The result is that of the save alone; deleteEntityTagsByGuid reports nothing.
        return this.batchSaveEntityTags(entityTagsList);
    }

    /**
     * 判断标签内容是否相等 + 同类型
     *
     * @param classifyTiresMap 新标签
     * @param existTagList     老标签
     * @param tagType          同类型标签
     * @return true-相同，false-不同
     */
    public boolean isEntityTagsEquals(Map<String, List<String>> classifyTiresMap, List<EntityTags> existTagList,
            TagType tagType) {
        // Stored rows with the same classification collapse to the last tier seen, so the count
        // check compares distinct classifications.
        Map<String, String> existTagsMap = new HashMap<>(existTagList.size());
        for (EntityTags entityTags : existTagList) {
            String classification = entityTags.getClassificationCode();
            String tireCode = entityTags.getTierCode();
            existTagsMap.put(classification, tireCode);
            // 只比较同类型的标签
            if (tagType != null && entityTags.getTagType() != tagType) {
                // A single stored row of another type makes the whole comparison false before
                // content is looked at.
                return false;
            }
        }
        // 不相等直接返回
        if (existTagsMap.size() != MapUtils.size(classifyTiresMap)) {
            // Different counts of distinct classifications end the check early.
            return false;
        }
        Map<String, String> tagTiresMap = new HashMap<>(classifyTiresMap.size());
        for (Map.Entry<String, List<String>> entry : classifyTiresMap.entrySet()) {
            List<String> tireCodeList = entry.getValue();
            String tireCode = null;
            if (tireCodeList != null) {
                // Tiers are joined with commas in list order and not sorted here: ["A","B"] gives
                // "A,B", which does not equal a stored "B,A". A null list maps to a null tier.
                tireCode = String.join(",", tireCodeList);
            }
            tagTiresMap.put(entry.getKey(), tireCode);
        }
        // True only when both maps have the same classifications, each with the same tier string.
        return Maps.difference(existTagsMap, tagTiresMap).areEqual();
    }

    /**
     * One EntityTags per classification, all sharing the result's guid, type code, meta version,
     * tenant and tag type. A null or empty tier list leaves the tier code unset. A non-empty list
     * is sorted in place in the result's own map, then joined, so ["T2","T1"] becomes "T1,T2".
     * Each row takes its own LocalDateTime.now(), so tag times can differ slightly.
     */
    private List<EntityTags> identifyResult2EntityTagsList(EntityIdentifyResult identifyResult) {
        Map<String, List<String>> classifyMap = identifyResult.getClassificationTiresMap();
        List<EntityTags> entityTagsList = new ArrayList<>(MapUtils.size(classifyMap));
        if (MapUtils.isEmpty(classifyMap)) {
            return entityTagsList;
        }
        for (Map.Entry<String, List<String>> entry : classifyMap.entrySet()) {
            EntityTags entityTags = new EntityTags();
            entityTags.setEntityGuid(identifyResult.getGuid());
            entityTags.setTypeCode(identifyResult.getTypeCode());
            entityTags.setMetaVersion(identifyResult.getMetaVersion());
            entityTags.setTenantId(identifyResult.getTenantId());
            entityTags.setTagType(identifyResult.getTagType());
            entityTags.setClassificationCode(entry.getKey());
            List<String> tireCodeList = entry.getValue();
            if (CollectionUtils.isNotEmpty(tireCodeList)) {
                Collections.sort(tireCodeList);
                entityTags.setTierCode(String.join(",", tireCodeList));
            }
            entityTags.setTagTime(LocalDateTime.now());
            entityTagsList.add(entityTags);
        }
        return entityTagsList;
    }

    public List<EntityTags> queryEntityTags(String entityGuid, Long metaVersion, Long tenantId) {
        EntityTagsRequest queryRequest = new EntityTagsRequest();
        queryRequest.setGuid(entityGuid);
        queryRequest.setMetaVersion(metaVersion);
        queryRequest.setTenantId(tenantId);
        // Rows are matched on guid, meta version and tenant together.
        return entityTagsConverter.entityTagsDO2ModelList(entityTagsService.selectEntityTagsList(queryRequest));
    }

    /**
     * get entity's parent tags
     *
     * @param guid         guid
     * @param tenantId     tenantId
     * @param columnConfig config
     * @return tags
     */
    public List<EntityTags> getParentEntityTags(String guid, Long tenantId, LineageConfig columnConfig) {
        LineageRequest lineageRequest = new LineageRequest();
        lineageRequest.setTypeCode(columnConfig.getTypeCode());
        lineageRequest.setTenantId(tenantId);
        lineageRequest.setGuid(guid);
        // Depth 1 with INPUT direction limits the query to direct upstream vertices over the
        // configured edge type.
        lineageRequest.setMaxDepth(1);
        lineageRequest.setEdgeTypeList(Lists.newArrayList(columnConfig.getEdgeTypeCode()));
        lineageRequest.setDirection(DirectionEnum.INPUT);
        List<VertexResponse<ColumnVertexModel>> vertexList =
                lineageQueryService.queryMultiStepVertex(lineageRequest, ColumnVertexModel.class);
        List<EntityTags> entityTagsList = new ArrayList<>(vertexList.size());
        for (VertexResponse<ColumnVertexModel> vertex : vertexList) {
            ColumnVertexModel columnVertex = vertex.getData();
            // Each parent's tags are read at the version on that parent's vertex data, not the
            // child's. Parents without tags add nothing, and the rest are concatenated, so one
            // classification can appear once per parent.
            List<EntityTags> subEntityTagsList = this.queryEntityTags(vertex.getGuid(), columnVertex.getVersion(),
                    tenantId);
            if (CollectionUtils.isNotEmpty(subEntityTagsList)) {
                entityTagsList.addAll(subEntityTagsList);
            }
        }
        return entityTagsList;
    }

    public boolean batchSaveEntityTags(List<EntityTags> entityTagsList) {
        // A null or empty list counts as success without calling the service.
        if (CollectionUtils.isEmpty(entityTagsList)) {
            LogUtils.warn(log, "no entity tags list to save.");
            return true;
        }
        List<EntityTagsDO> entityTagsDOList = entityTagsConverter.entityTagsList2DoList(entityTagsList);
        // Returns the service's own batch result.
        return entityTagsService.saveBatch(entityTagsDOList);
    }

    /**
     * Rows are selected by the model's guid, meta version and tenant, and the converted object
     * carries the values to write.
     */
    public boolean updateEntityTagsByGuid(EntityTags entityTags) {
        EntityTagsRequest entityTagsRequest = new EntityTagsRequest();
        entityTagsRequest.setTenantId(entityTags.getTenantId());
        entityTagsRequest.setGuid(entityTags.getEntityGuid());
        entityTagsRequest.setMetaVersion(entityTags.getMetaVersion());
        EntityTagsDO entityTagsDO = entityTagsConverter.mapEntityTags2DO(entityTags);
        return entityTagsService.updateSelective(entityTagsRequest, entityTagsDO);
    }

    public void deleteEntityTagsByGuid(String guid, Long metaVersion, Long tenantId) {
        EntityTagsRequest entityTagsRequest = new EntityTagsRequest();
        entityTagsRequest.setGuid(guid);
        entityTagsRequest.setMetaVersion(metaVersion);
        entityTagsRequest.setTenantId(tenantId);
        // Removes the tag rows for that guid, version and tenant whatever their tag type, as the
        // request sets no type.
        entityTagsService.deleteByRequest(entityTagsRequest);
    }
}
