/*
 * Answers SQL lineage queries over batches of SQL GUID strings by delegating to SqlGraphService:
 * output tables, direct and indirect input tables, affected columns and tasks. A question comes in
 * up to two forms: a Relation method converts the service's edge list into an AtlasRelationModel
 * with AtlasRelationConvert.fromDO, and a Collection method takes the service's plain GUID list
 * and returns it as a Set. Every method checks for null or empty input first and returns an empty
 * result without calling the service.
 */
package com.rallavex.bigmeta.atlas.repository.impl;

import com.rallavex.bigmeta.atlas.convert.AtlasRelationConvert;
import com.rallavex.bigmeta.atlas.model.AtlasRelationModel;
import com.rallavex.bigmeta.atlas.repository.SqlAtlasRelationRepository;
import com.rallavex.bigmeta.service.graph.SqlGraphService;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class SqlAtlasRelationRepositoryImpl implements SqlAtlasRelationRepository {

    @Resource
    private SqlGraphService sqlGraphService;

    @Override
    public AtlasRelationModel traverseOutputTableRelation(Collection<String> sqlGuidCollection) {
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return new AtlasRelationModel();
        }

        return AtlasRelationConvert.fromDO(
            sqlGraphService.traverseOutputTableGuidEdgeList(sqlGuidCollection)
        );
    }

    @Override
    public Set<String> traverseOutputTableCollection(Collection<String> sqlGuidCollection) {
        // Empty input and an empty service result both end in the shared immutable
        // Collections.emptySet(); only a non-empty result is a new, mutable HashSet, so callers
        // must copy before adding to the returned set.
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return Collections.emptySet();
        }

        List<String> outputTableGuidCollection = sqlGraphService.traverseOutputTableGuid(sqlGuidCollection);
        if (CollectionUtils.isEmpty(outputTableGuidCollection)) {
            return Collections.emptySet();
        }

        // Copying into a HashSet drops duplicates and order: a list [t1, t2, t1] becomes the set
        // {t1, t2}.
        return Sets.newHashSet(outputTableGuidCollection);
    }

    @Override
    public AtlasRelationModel traverseDirectInputTableRelation(Collection<String> sqlGuidCollection) {
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return new AtlasRelationModel();
        }

        // Direct and indirect lookups call separate service methods; which tables count as
        // indirect is decided inside SqlGraphService.
        return AtlasRelationConvert.fromDO(sqlGraphService.traverseDirectTableGuidEdgeList(sqlGuidCollection));
    }

    @Override
    public Set<String> traverseDirectInputTableCollection(Collection<String> sqlGuidCollection) {
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return Collections.emptySet();
        }

        List<String> directInputGuidCollection = sqlGraphService.traverseDirectTableGuid(sqlGuidCollection);
        if (CollectionUtils.isEmpty(directInputGuidCollection)) {
            return Collections.emptySet();
        }

        return Sets.newHashSet(directInputGuidCollection);
    }

    @Override
    public AtlasRelationModel traverseIndirectInputTableRelation(Collection<String> sqlGuidCollection) {
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return new AtlasRelationModel();
        }

        return AtlasRelationConvert.fromDO(sqlGraphService.traverseIndirectTableGuidEdgeList(sqlGuidCollection));
    }

    @Override
    public Set<String> traverseIndirectInputTableCollection(Collection<String> sqlGuidCollection) {
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return Collections.emptySet();
        }

        List<String> inDirectInputGuidCollection = sqlGraphService.traverseIndirectTableGuid(sqlGuidCollection);
        if (CollectionUtils.isEmpty(inDirectInputGuidCollection)) {
            return Collections.emptySet();
        }

        return Sets.newHashSet(inDirectInputGuidCollection);
    }

    @Override
    public AtlasRelationModel traverseAffectColumnRelation(Collection<String> sqlGuidCollection) {
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return new AtlasRelationModel();
        }

        return AtlasRelationConvert.fromDO(sqlGraphService.traverseAffectColumnEdgeList(sqlGuidCollection));
    }

    @Override
    public AtlasRelationModel traverseTaskRelation(Collection<String> sqlGuidCollection) {
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return new AtlasRelationModel();
        }

        // Task edges come from traverseSqlTaskGuidEdgeList; this class offers no Set form of the
        // task lookup.
        return AtlasRelationConvert.fromDO(sqlGraphService.traverseSqlTaskGuidEdgeList(sqlGuidCollection));
    }
}
