/*
 * Answers process-to-column lineage queries by delegating to
 * ProcessGraphService.traverseColumnGuidEdgeList and converting its edge list into an
 * AtlasRelationModel. The three methods differ only in direction: OUTPUT, INPUT, or whatever
 * DirectionEnum the caller passes, so traverseColumnRelation with OUTPUT makes the same call as
 * traverseOutputColumnRelation. Null or empty process GUID input returns a new AtlasRelationModel
 * before the service is reached.
 */
package com.rallavex.bigmeta.atlas.repository.impl;

import com.rallavex.bigmeta.atlas.convert.AtlasRelationConvert;
import com.rallavex.bigmeta.atlas.model.AtlasRelationModel;
import com.rallavex.bigmeta.atlas.repository.ProcessAtlasRelationRepository;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.service.graph.ProcessGraphService;

import java.util.Collection;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class ProcessAtlasRelationRepositoryImpl implements ProcessAtlasRelationRepository {

    @Resource
    private ProcessGraphService processGraphService;

    @Override
    public AtlasRelationModel traverseOutputColumnRelation(Collection<String> processGuidCollection) {
        // CollectionUtils.isEmpty is true for null as well as for an empty collection, so both
        // skip the graph call.
        if (CollectionUtils.isEmpty(processGuidCollection)) {
            return new AtlasRelationModel();
        }

        return AtlasRelationConvert.fromDO(
            processGraphService.traverseColumnGuidEdgeList(processGuidCollection, DirectionEnum.OUTPUT)
        );
    }

    @Override
    public AtlasRelationModel traverseInputColumnRelation(Collection<String> processGuidCollection) {
        if (CollectionUtils.isEmpty(processGuidCollection)) {
            return new AtlasRelationModel();
        }

        return AtlasRelationConvert.fromDO(
            processGraphService.traverseColumnGuidEdgeList(processGuidCollection, DirectionEnum.INPUT)
        );
    }

    @Override
    public AtlasRelationModel traverseColumnRelation(Collection<String> processGuidCollection,
                                                     DirectionEnum directionEnum) {
        if (CollectionUtils.isEmpty(processGuidCollection)) {
            return new AtlasRelationModel();
        }

        // The direction is passed through as given, so this one method can serve either side of a
        // process.
        return AtlasRelationConvert.fromDO(
            processGraphService.traverseColumnGuidEdgeList(processGuidCollection, directionEnum)
        );
    }
}
