/*
 * Answers lineage questions about tables by turning each request into a GraphQueryDTO and running
 * it through DefaultGraphService. Every public method returns an empty result for a null or empty
 * guid collection before any graph call is made. Single-hop queries come from buildGraphQueryDTO,
 * given an edge type and a direction. Two-hop queries either put two edge queries into one
 * GraphQueryDTO or, for the relation variants, pass two private hop functions to
 * AtlasRelationRepositoryUtils.doTraverseTwice. Methods ending in Relation return the traversed
 * edges converted by AtlasRelationConvert, while their Set-returning twins return only the reached
 * guids with duplicates removed.
 */
package com.rallavex.bigmeta.atlas.repository.impl;

import com.rallavex.aleph.core.mapper.Model.E;
import com.rallavex.bigmeta.atlas.convert.AtlasRelationConvert;
import com.rallavex.bigmeta.atlas.model.AtlasRelationModel;
import com.rallavex.bigmeta.atlas.repository.TableAtlasRelationRepository;
import com.rallavex.bigmeta.atlas.repository.utils.AtlasRelationRepositoryUtils;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum;
import com.rallavex.bigmeta.service.dto.GraphQueryDTO;
import com.rallavex.bigmeta.service.dto.GraphQueryDTO.GraphEdgeQueryDTO;
import com.rallavex.bigmeta.service.graph.DefaultGraphService;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

import static com.rallavex.bigmeta.biz.enums.DirectionEnum.INPUT;
import static com.rallavex.bigmeta.biz.enums.DirectionEnum.OUTPUT;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.SQL_OUTPUT_TABLE;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.TABLE_DIRECT_INPUT_SQL;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.TABLE_DIRECT_TABLE;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.TABLE_HAVE_COLUMN;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.TABLE_INDIRECT_INPUT_SQL;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.TASK_HAVE_SQL;

@Component
public class TableAtlasRelationRepositoryImpl implements TableAtlasRelationRepository {

    /**
     * Injected by Spring and the only collaborator, so every query in this class goes through this
     * one graph service instance.
     */
    @Resource
    private DefaultGraphService defaultGraphService;


    @Override
    public AtlasRelationModel directDiffuseTableGuidRelation(Collection<String> tableGuidCollection) {
        // A null or empty input gives a fresh empty AtlasRelationModel, not null, so callers can
        // read it without a null check.
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return new AtlasRelationModel();
        }
        // Same query as traverseDirectTableRelation called with OUTPUT, and the same query
        // directDiffuseTableGuid runs; only the result shape differs.
        GraphQueryDTO graphQueryDTO = buildGraphQueryDTO(tableGuidCollection, TABLE_DIRECT_TABLE, OUTPUT);
        List<E<Object, String, String>> list = defaultGraphService.traverseEntityGuidEdgeList(graphQueryDTO);
        return AtlasRelationConvert.fromDO(list);
    }

    @Override
    public AtlasRelationModel traverseDirectTableRelation(Collection<String> tableGuidCollection,
        DirectionEnum directionEnum) {
        // Only INPUT and OUTPUT are accepted; any other DirectionEnum value, or null, returns an
        // empty model without querying the graph.
        if (CollectionUtils.isEmpty(tableGuidCollection) || (DirectionEnum.INPUT != directionEnum && DirectionEnum.OUTPUT != directionEnum)) {
            return new AtlasRelationModel();
        }
        // The caller's direction is passed through unchanged, so INPUT walks TABLE_DIRECT_TABLE
        // edges backward and OUTPUT walks them forward.
        GraphQueryDTO graphQueryDTO = buildGraphQueryDTO(tableGuidCollection, TABLE_DIRECT_TABLE, directionEnum);
        List<E<Object, String, String>> list = defaultGraphService.traverseEntityGuidEdgeList(graphQueryDTO);
        return AtlasRelationConvert.fromDO(list);
    }

    @Override
    public Set<String> directDiffuseTableGuid(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            // Collections.emptySet is immutable, whereas the non-empty path returns a mutable
            // HashSet, so callers must not add to the result unless they know it is non-empty.
            return Collections.emptySet();
        }
        GraphQueryDTO graphQueryDTO = buildGraphQueryDTO(tableGuidCollection, TABLE_DIRECT_TABLE, OUTPUT);
        List<String> list = defaultGraphService.traverseEntityGuidList(graphQueryDTO);
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptySet();
        }
        // The HashSet collapses repeated guids and drops order; for example a result of t2, t3, t2
        // becomes the set {t2, t3}.
        return Sets.newHashSet(list);
    }

    @Override
    public AtlasRelationModel inDirectDiffuseTableGuidRelation(Collection<String> tableGuidCollection) {

        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return new AtlasRelationModel();
        }
        // Relation counterpart of inDirectDiffuseTableGuid: the first function follows
        // TABLE_INDIRECT_INPUT_SQL out of the tables, and the second takes SQL guids and follows
        // SQL_OUTPUT_TABLE out to tables.
        return AtlasRelationRepositoryUtils.doTraverseTwice(tableGuidCollection,
            this::traverseSqlIndirectEdgeList, this::traverseOutputTableGuidEdgeList);
    }

    @Override
    public Set<String> inDirectDiffuseTableGuid(Collection<String> tableGuidCollection) {

        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptySet();
        }

        GraphQueryDTO graphQueryDTO = new GraphQueryDTO();
        graphQueryDTO.setEntityGuidCollection(tableGuidCollection);
        // The two edge queries are listed in walk order, table to SQL and then SQL to table,
        // matching the helpers traverseSqlIndirectEdgeList and traverseOutputTableGuidEdgeList
        // used by the relation variant.
        GraphEdgeQueryDTO firstStep = new GraphEdgeQueryDTO(TABLE_INDIRECT_INPUT_SQL, OUTPUT);
        GraphEdgeQueryDTO secondStep = new GraphEdgeQueryDTO(SQL_OUTPUT_TABLE, OUTPUT);

        // Swapping the two entries would start the walk from SQL_OUTPUT_TABLE edges on table guids
        // and give a different result.
        graphQueryDTO.setEdgeQueryDTOCollection(Lists.newArrayList(firstStep, secondStep));
        List<String> queryResult = defaultGraphService.traverseEntityGuidList(graphQueryDTO);

        if (CollectionUtils.isEmpty(queryResult)) {
            return Collections.emptySet();
        }
        return Sets.newHashSet(queryResult);
    }

    @Override
    public AtlasRelationModel traverseTaskGuidByOutputTableRelation(Collection<String> tableGuidCollection) {

        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return new AtlasRelationModel();
        }
        // Relation counterpart of traverseTaskGuidByOutputTable, built from the two INPUT hops in
        // traverseInputSqlEdgeList and traverseSqlTaskGuidEdgeList.
        return AtlasRelationRepositoryUtils.doTraverseTwice(tableGuidCollection,
            this::traverseInputSqlEdgeList, this::traverseSqlTaskGuidEdgeList);
    }

    @Override
    public Set<String> traverseTaskGuidByOutputTable(Collection<String> tableGuidCollection) {

        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptySet();
        }

        GraphQueryDTO graphQueryDTO = new GraphQueryDTO();
        graphQueryDTO.setEntityGuidCollection(tableGuidCollection);
        // Both hops use INPUT, so the walk runs against edge direction: from a table back to the
        // SQL that outputs it, then back to the task that has that SQL.
        GraphEdgeQueryDTO firstStep = new GraphEdgeQueryDTO(SQL_OUTPUT_TABLE, INPUT);
        GraphEdgeQueryDTO secondStep = new GraphEdgeQueryDTO(TASK_HAVE_SQL, INPUT);
        graphQueryDTO.setEdgeQueryDTOCollection(Lists.newArrayList(firstStep, secondStep));
        List<String> queryResult = defaultGraphService.traverseEntityGuidList(graphQueryDTO);
        if (CollectionUtils.isEmpty(queryResult)) {
            return Collections.emptySet();
        }
        return Sets.newHashSet(queryResult);
    }


    @Override
    public AtlasRelationModel traverseOutputSqlGuidRelation(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return new AtlasRelationModel();
        }
        // SQL_OUTPUT_TABLE with INPUT reaches the SQL that writes the given tables;
        // traverseOutputTableGuidEdgeList uses the same edge with OUTPUT to go from SQL to tables.
        GraphQueryDTO graphQueryDTO = buildGraphQueryDTO(tableGuidCollection, SQL_OUTPUT_TABLE, INPUT);
        List<E<Object, String, String>> list = defaultGraphService.traverseEntityGuidEdgeList(graphQueryDTO);
        return AtlasRelationConvert.fromDO(list);
    }

    @Override
    public Set<String> traverseOutputSqlGuid(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptySet();
        }
        GraphQueryDTO graphQueryDTO = buildGraphQueryDTO(tableGuidCollection, SQL_OUTPUT_TABLE, INPUT);
        List<String> queryResult = defaultGraphService.traverseEntityGuidList(graphQueryDTO);
        if (CollectionUtils.isEmpty(queryResult)) {
            return Collections.emptySet();
        }
        return Sets.newHashSet(queryResult);
    }

    @Override
    public AtlasRelationModel traverseDirectSqlGuidRelation(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return new AtlasRelationModel();
        }
        // Follows TABLE_DIRECT_INPUT_SQL outward from the tables; traverseIndirectSqlGuidRelation
        // below runs the same shape over TABLE_INDIRECT_INPUT_SQL.
        GraphQueryDTO graphQueryDTO = buildGraphQueryDTO(tableGuidCollection, TABLE_DIRECT_INPUT_SQL, OUTPUT);
        List<E<Object, String, String>> list = defaultGraphService.traverseEntityGuidEdgeList(graphQueryDTO);
        return AtlasRelationConvert.fromDO(list);
    }

    @Override
    public Set<String> traverseDirectSqlGuid(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptySet();
        }
        GraphQueryDTO graphQueryDTO = buildGraphQueryDTO(tableGuidCollection, TABLE_DIRECT_INPUT_SQL, OUTPUT);
        List<String> queryResult = defaultGraphService.traverseEntityGuidList(graphQueryDTO);
        if (CollectionUtils.isEmpty(queryResult)) {
            return Collections.emptySet();
        }
        return Sets.newHashSet(queryResult);
    }

    @Override
    public AtlasRelationModel traverseIndirectSqlGuidRelation(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return new AtlasRelationModel();
        }
        // Same query as traverseSqlIndirectEdgeList, with the edges converted to a model here
        // rather than returned raw.
        GraphQueryDTO graphQueryDTO = buildGraphQueryDTO(tableGuidCollection, TABLE_INDIRECT_INPUT_SQL, OUTPUT);
        List<E<Object, String, String>> list = defaultGraphService.traverseEntityGuidEdgeList(graphQueryDTO);
        return AtlasRelationConvert.fromDO(list);
    }

    @Override
    public Set<String> traverseIndirectSqlGuid(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptySet();
        }
        GraphQueryDTO graphQueryDTO = buildGraphQueryDTO(tableGuidCollection, TABLE_INDIRECT_INPUT_SQL, OUTPUT);
        List<String> queryResult = defaultGraphService.traverseEntityGuidList(graphQueryDTO);
        if (CollectionUtils.isEmpty(queryResult)) {
            return Collections.emptySet();
        }
        return Sets.newHashSet(queryResult);
    }

    @Override
    public AtlasRelationModel traverseColumnGuidRelation(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return new AtlasRelationModel();
        }
        // TABLE_HAVE_COLUMN with OUTPUT reaches the columns of each table; this class has no
        // Set-returning twin for columns.
        GraphQueryDTO graphQueryDTO = buildGraphQueryDTO(tableGuidCollection, TABLE_HAVE_COLUMN, OUTPUT);
        List<E<Object, String, String>> list = defaultGraphService.traverseEntityGuidEdgeList(graphQueryDTO);
        return AtlasRelationConvert.fromDO(list);
    }

    /**
     * Builds a single-hop query: the guids are handed on as given and paired with exactly one edge
     * type and direction.
     */
    private GraphQueryDTO buildGraphQueryDTO(Collection<String> entityGuidCollection, EdgeTypeEnum edgeType, DirectionEnum directionEnum) {
        GraphQueryDTO graphQueryDTO = new GraphQueryDTO();
        graphQueryDTO.setEntityGuidCollection(entityGuidCollection);
        graphQueryDTO.setEdgeQueryDTOCollection(Lists.newArrayList(new GraphEdgeQueryDTO(edgeType, directionEnum)));
        return graphQueryDTO;
    }

    /**
     * First hop of inDirectDiffuseTableGuidRelation; returns raw edges so the traversal helper can
     * use both ends before conversion.
     */
    private List<E<Object, String, String>> traverseSqlIndirectEdgeList(Collection<String> tableGuidCollection) {
        GraphQueryDTO graphQueryDTO = buildGraphQueryDTO(tableGuidCollection, TABLE_INDIRECT_INPUT_SQL, OUTPUT);
        return defaultGraphService.traverseEntityGuidEdgeList(graphQueryDTO);
    }

    /**
     * Second hop of inDirectDiffuseTableGuidRelation; it starts from SQL guids and uses OUTPUT on
     * SQL_OUTPUT_TABLE to reach the tables those SQL write.
     */
    private List<E<Object, String, String>> traverseOutputTableGuidEdgeList(Collection<String> sqlGuidCollection) {
        GraphQueryDTO graphQueryDTO = buildGraphQueryDTO(sqlGuidCollection, SQL_OUTPUT_TABLE, OUTPUT);
        return defaultGraphService.traverseEntityGuidEdgeList(graphQueryDTO);
    }

    /**
     * First hop of traverseTaskGuidByOutputTableRelation: table back to SQL over SQL_OUTPUT_TABLE.
     */
    private List<E<Object, String, String>> traverseInputSqlEdgeList(Collection<String> tableGuidCollection) {
        GraphQueryDTO graphQueryDTO = buildGraphQueryDTO(tableGuidCollection, SQL_OUTPUT_TABLE, INPUT);
        return defaultGraphService.traverseEntityGuidEdgeList(graphQueryDTO);
    }

    /**
     * Second hop of traverseTaskGuidByOutputTableRelation: SQL back to task over TASK_HAVE_SQL.
     */
    private List<E<Object, String, String>> traverseSqlTaskGuidEdgeList(Collection<String> sqlGuidCollection) {
        GraphQueryDTO graphQueryDTO = buildGraphQueryDTO(sqlGuidCollection, TASK_HAVE_SQL, INPUT);
        return defaultGraphService.traverseEntityGuidEdgeList(graphQueryDTO);
    }
}
