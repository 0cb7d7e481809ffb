/*
 * Implements column lineage lookups on top of two graph services: ColumnGraphService supplies
 * edges starting from column GUIDs (to processes or to affected SQL), and ProcessGraphService
 * supplies edges starting from process GUIDs. Each public method first returns a new
 * AtlasRelationModel for null or empty input without touching either service, and otherwise
 * converts the service's edge list with AtlasRelationConvert.fromDO. The forward spread hands both
 * walks, fixed to OUTPUT, to AtlasRelationRepositoryUtils.doTraverseTwice as two steps: column to
 * process first, then process to column.
 */
package com.rallavex.bigmeta.atlas.repository.impl;

import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.bigmeta.atlas.convert.AtlasRelationConvert;
import com.rallavex.bigmeta.atlas.model.AtlasRelationModel;
import com.rallavex.bigmeta.atlas.repository.ColumnAtlasRelationRepository;
import com.rallavex.bigmeta.atlas.repository.utils.AtlasRelationRepositoryUtils;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.service.graph.ColumnGraphService;
import com.rallavex.bigmeta.service.graph.ProcessGraphService;

import java.util.Collection;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class ColumnAtlasRelationRepositoryImpl implements ColumnAtlasRelationRepository {

    @Resource
    private ColumnGraphService columnGraphService;
    @Resource
    private ProcessGraphService processGraphService;

    @Override
    public AtlasRelationModel directDiffuseColumnGuid(Collection<String> columnGuidCollection) {
        if (CollectionUtils.isEmpty(columnGuidCollection)) {
            return new AtlasRelationModel();
        }

        // The first step takes column GUIDs and the second step's parameter takes process GUIDs,
        // so the two are passed in that order.
        return AtlasRelationRepositoryUtils.doTraverseTwice(columnGuidCollection,
            this::traverseProcessGuidEdgeList,
            this::traverseColumnGuidEdgeList);
    }

    @Override
    public AtlasRelationModel traverseProcessRelation(Collection<String> columnGuidCollection,
                                                      DirectionEnum directionEnum) {
        if (CollectionUtils.isEmpty(columnGuidCollection)) {
            return new AtlasRelationModel();
        }

        return AtlasRelationConvert.fromDO(
            columnGraphService.traverseProcessGuidEdgeList(columnGuidCollection, directionEnum)
        );
    }

    @Override
    public AtlasRelationModel traverseAffectSqlRelation(Collection<String> columnGuidCollection) {
        if (CollectionUtils.isEmpty(columnGuidCollection)) {
            return new AtlasRelationModel();
        }

        return AtlasRelationConvert.fromDO(
            columnGraphService.traverseAffectSqlGuidEdgeList(columnGuidCollection)
        );
    }

    /**
     * Binds DirectionEnum.OUTPUT so the lookup fits a one-argument method reference for
     * doTraverseTwice.
     */
    private List<Model.E<Object, String, String>> traverseProcessGuidEdgeList(Collection<String> columnGuidCollection) {
        return columnGraphService.traverseProcessGuidEdgeList(columnGuidCollection, DirectionEnum.OUTPUT);
    }

    private List<Model.E<Object, String, String>> traverseColumnGuidEdgeList(
        Collection<String> processGuidCollection) {
        return processGraphService.traverseColumnGuidEdgeList(processGuidCollection, DirectionEnum.OUTPUT);
    }
}
