/*
 * For each impacted vertex, reads the classification codes the propagation result holds for its
 * guid and builds one EntityTags row per code, with that code's tiers copied and sorted. It then
 * queries the stored tags of the vertex's guid, version and tenant through EntityTagsHelper and
 * picks one outcome: insert when none are stored, manual handling when any stored row is revised,
 * or delete-then-save when they differ. The HandleResult records the guid under whichever of these
 * three outcomes was taken. Null vertices, vertices without propagated tags and vertices whose
 * stored tags already equal the new ones are written nowhere and recorded nowhere.
 */
package com.rallavex.bigmeta.mining.propagation.handler;

import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.mining.model.BaseVertex;
import com.rallavex.bigmeta.mining.model.EntityPropagateResult;
import com.rallavex.bigmeta.mining.model.EntityTags;
import com.rallavex.bigmeta.mining.propagation.entity.HandleResult;
import com.rallavex.bigmeta.mining.propagation.tags.EntityTagsHelper;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Writes the tags a propagation carried to each impacted vertex, resolving them against the tags
 * the vertex already has: a vertex without tags gets the new ones (insert), a vertex whose tags
 * were revised by hand keeps them (manual handling), a vertex with other tags has them replaced
 * (update), and a vertex already holding the same tags is left alone.
 */
@Component
public class ConflictHandler {

    private static final Logger log = LoggerFactory.getLogger(ConflictHandler.class);

    @Resource
    private EntityTagsHelper entityTagsHelper;

    public HandleResult handle(EntityPropagateResult propagateResult, List<BaseVertex> impactedVertexList) {
        HandleResult handleResult = new HandleResult();
        for (BaseVertex vertex : impactedVertexList) {
            // Null entries in the impacted list are skipped rather than failing the whole batch.
            if (vertex == null) {
                continue;
            }
            String guid = vertex.getGuid();
            Set<String> classificationSet = propagateResult.getTagsByGuid(guid);
            // A vertex the propagation carried no tags to gets no write and appears in no list of
            // the result.
            if (CollectionUtils.isEmpty(classificationSet)) {
                continue;
            }
            // The map (code to sorted tiers) is what gets compared with the stored rows; the list
            // holds the rows to save.
            Map<String, List<String>> classifyTiresMap = new HashMap<>(classificationSet.size());
            List<EntityTags> newTagList = new ArrayList<>(classificationSet.size());
            for (String classificationCode : classificationSet) {
                List<String> tierList = propagateResult.getTireListByClassification(classificationCode);
                // Sorting a copy leaves the propagation result's list in its order, while
                // comparison and storage both see one fixed order, e.g. tiers ["t2","t1"] become
                // ["t1","t2"]; a null tier list stays null in the map.
                List<String> sortedTierList = tierList == null ? null : new ArrayList<>(tierList);
                if (sortedTierList != null) {
                    sortedTierList.sort(null);
                }
                classifyTiresMap.put(classificationCode, sortedTierList);
                newTagList.add(buildEntityTags(propagateResult, vertex, classificationCode, sortedTierList));
            }

            List<EntityTags> existTagList = entityTagsHelper.queryEntityTags(guid, vertex.getVersion(),
                    propagateResult.getTenantId());
            // With nothing stored, the new rows are saved as they are and the guid counts as
            // inserted.
            if (CollectionUtils.isEmpty(existTagList)) {
                entityTagsHelper.batchSaveEntityTags(newTagList);
                handleResult.addInsertGuid(guid);
            } else if (existTagList.stream().anyMatch(tags -> Boolean.TRUE.equals(tags.getIsRevised()))) {
                LogUtils.info(log, "entity {} holds revised tags, propagated tags {} left to manual handling.",
                        guid, classificationSet);
                handleResult.addManualHandleGuid(guid);
            } else if (!entityTagsHelper.isEntityTagsEquals(classifyTiresMap, existTagList, null)) {
                entityTagsHelper.deleteEntityTagsByGuid(guid, vertex.getVersion(), propagateResult.getTenantId());
                entityTagsHelper.batchSaveEntityTags(newTagList);
                handleResult.addUpdateGuid(guid);
            }
        }
        return handleResult;
    }

    /**
     * Copies the source, direction, type and tenant from the propagation result and the parent,
     * child and version from the vertex; tagType gets the same value as sourceTagType, and tagTime
     * is the moment the row is built.
     */
    private EntityTags buildEntityTags(EntityPropagateResult propagateResult, BaseVertex vertex,
            String classificationCode, List<String> tierList) {
        EntityTags entityTags = new EntityTags();
        entityTags.setEntityGuid(vertex.getGuid());
        entityTags.setTypeCode(propagateResult.getTypeCode());
        entityTags.setClassificationCode(classificationCode);
        // Tiers are stored comma-joined, e.g. ["t1","t2"] gives "t1,t2"; a null or empty list
        // leaves the tier code unset.
        if (CollectionUtils.isNotEmpty(tierList)) {
            entityTags.setTierCode(String.join(",", tierList));
        }
        entityTags.setDirection(propagateResult.getDirection());
        entityTags.setSourceGuid(propagateResult.getSourceGuid());
        entityTags.setSourceTagType(propagateResult.getSourceTagType());
        entityTags.setTagType(propagateResult.getSourceTagType());
        entityTags.setParentGuid(vertex.getParentGuid());
        entityTags.setChildGuid(vertex.getChildGuid());
        entityTags.setTagTime(LocalDateTime.now());
        entityTags.setMetaVersion(vertex.getVersion());
        entityTags.setIsRevised(propagateResult.getIsRevised());
        entityTags.setTenantId(propagateResult.getTenantId());
        return entityTags;
    }
}
