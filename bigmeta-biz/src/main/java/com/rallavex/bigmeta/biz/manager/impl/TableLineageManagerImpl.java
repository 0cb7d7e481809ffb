/*
 * Builds table-level lineage as EntityRelation graphs from three sources: the table graph service,
 * the entity mapper and the temp-table rule chain. Direct traversal grows outward from one table,
 * one round at a time. Each round runs the private single-table traversal, which calls
 * GraphUtil.collectVertices with a batched one-hop lookup and takeTableWhile. The task-range
 * variants keep only the neighbours that also belong to one task's table lineage. Indirect
 * traversal splits the neighbours into ordinary and temp tables, and links the source to the
 * tables reached through each temp table. queryColumnAndInfluences follows a table to its output
 * SQL, then to the columns that SQL affects, and then to each column's scopes.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import cn.hutool.core.bean.BeanUtil;

import com.rallavex.bigmeta.atlas.dto.AtlasScopesDTO;
import com.rallavex.bigmeta.atlas.service.ColumnAtlasReadService;
import com.rallavex.bigmeta.atlas.service.SqlAtlasReadService;
import com.rallavex.bigmeta.atlas.service.TableAtlasReadService;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.manager.TableLineageManager;
import com.rallavex.bigmeta.biz.manager.TaskLineageManager;
import com.rallavex.bigmeta.biz.manager.dto.ColumnAndInfluenceProcessDTO;
import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;
import com.rallavex.bigmeta.biz.manager.lineage.visitor.table.TableRelationMapper;
import com.rallavex.bigmeta.biz.manager.rule.TempTableRuleChain;
import com.rallavex.bigmeta.common.enums.EntityRelationTypeEnum;
import com.rallavex.bigmeta.service.graph.TableGraphService;
import com.rallavex.bigmeta.service.utils.GraphUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TableLineageManagerImpl implements TableLineageManager {

    private static final Logger log = LoggerFactory.getLogger(TableLineageManagerImpl.class);
    @Autowired
    private TableGraphService tableGraphService;

    @Autowired
    private TempTableRuleChain tempTableRuleChain;

    @Autowired
    private TableRelationMapper tableRelationMapper;

    @Autowired
    private TaskLineageManager taskLineageManager;

    @Resource
    private TableAtlasReadService tableAtlasReadService;

    @Resource
    private ColumnAtlasReadService columnAtlasReadService;

    @Resource
    private SqlAtlasReadService sqlAtlasReadService;

    /**
     * Entity type written on every DTO that queryColumnAndInfluences returns.
     */
    private static final String ENTITY_TYPE = "COLUMN";

    /**
     * Runs up to `level` rounds of breadth-first expansion. Each round traverses every table in
     * the current frontier, merges each result into `ret`, and makes the entities of all results
     * the next frontier. A level of 0 or less skips the loop and returns a new EntityRelation with
     * nothing merged into it. An unresolvable guid gives EntityRelation.empty() before any
     * traversal happens.
     */
    @Override
    public EntityRelation traverseTableDirect(String tableGuid, DirectionEnum direction, int level) {
        if (Objects.isNull(direction)) {
            throw new IllegalArgumentException();
        }
        if (StringUtils.isBlank(tableGuid)) {
            throw new IllegalArgumentException();
        }
        Entity tableEntity = this.tableRelationMapper.buildEntity(tableGuid);
        if (tableEntity == null) {
            return EntityRelation.empty();
        }

        EntityRelation ret = new EntityRelation();

        // The frontier starts as the single resolved table. Each next frontier is a HashSet, so a
        // table reached from several tables in one round is traversed only once in the following
        // round.
        Set<Entity> candidateTableEntitySet = Collections.singleton(tableEntity);

        for (int i = 0; i < level; ++i) {
            Set<Entity> nextCandidateTableEntitySet = new HashSet<>();

            for (Entity candidateTableEntity : candidateTableEntitySet) {
                EntityRelation entityRelation = this.traverseTableDirect(candidateTableEntity, direction);
                nextCandidateTableEntitySet.addAll(entityRelation.entities());
                ret.merge(entityRelation);
            }

            candidateTableEntitySet = nextCandidateTableEntitySet;
        }

        return ret;
    }

    /**
     * Makes a single direct hop from the table, then keeps only the neighbours that are also
     * tables in the given task's lineage. After the table resolves, every early exit returns a
     * relation holding only that table. Callers can therefore tell "table unknown" (empty) apart
     * from "no neighbour inside this task" (just the table).
     */
    @Override
    public EntityRelation traverseTableDirectInTaskRange(String taskGuid, String tableGuid,
                                                         DirectionEnum direction) {

        if (Objects.isNull(direction)) {
            throw new IllegalArgumentException();
        }
        if (StringUtils.isBlank(tableGuid)) {
            throw new IllegalArgumentException();
        }
        if (StringUtils.isBlank(taskGuid)) {
            throw new IllegalArgumentException();
        }

        Entity tableEntity = this.tableRelationMapper.buildEntity(tableGuid);
        if (tableEntity == null) {
            return EntityRelation.empty();
        }

        List<String> tableDirectGuidList =
                this.tableGraphService.traverseTableDirectList(Collections.singletonList(tableGuid), direction);
        if (CollectionUtils.isEmpty(tableDirectGuidList)) {
            return EntityRelation.ofEntity(tableEntity);
        }

        // The task's table set is fetched only after the graph shows at least one neighbour, so a
        // table without neighbours costs no task lookup.
        EntityRelation taskTableEntityRelation = this.taskLineageManager.traverseTable(taskGuid);
        if (CollectionUtils.isEmpty(taskTableEntityRelation.entities())) {
            return EntityRelation.ofEntity(tableEntity);
        }
        Set<String> taskTableGuidSet =
                taskTableEntityRelation.entities().stream().map(Entity::guid).collect(Collectors.toSet());

        // CollectionUtils.retainAll returns a new collection of the list elements that are in the
        // set, and both inputs stay unchanged. For example, neighbours [t1, t2, t3] and task
        // tables {t2, t3, t9} give [t2, t3].
        Collection<String> taskTableDirectGuidCollection = CollectionUtils.retainAll(tableDirectGuidList, taskTableGuidSet);
        if (CollectionUtils.isEmpty(taskTableDirectGuidCollection)) {
            return EntityRelation.ofEntity(tableEntity);
        }

        List<Entity> dstTableEntityList = this.tableRelationMapper.buildEntities(taskTableDirectGuidCollection);
        if (CollectionUtils.isEmpty(dstTableEntityList)) {
            return EntityRelation.ofEntity(tableEntity);
        }
        return this.tableRelationMapper.buildEntityRelation(tableEntity, dstTableEntityList,
                EntityRelationTypeEnum.TableDirectTable, direction);
    }

    /**
     * Same steps as the direct task-range method, but it uses the indirect neighbour lookup and
     * labels edges TableIndirectTable. Temp tables get no special handling here, unlike in
     * traverseTableIndirect.
     */
    @Override
    public EntityRelation traverseTableIndirectInTaskRange(String taskGuid, String tableGuid, DirectionEnum direction) {

        if (Objects.isNull(direction)) {
            throw new IllegalArgumentException();
        }
        if (StringUtils.isBlank(tableGuid)) {
            throw new IllegalArgumentException();
        }
        if (StringUtils.isBlank(taskGuid)) {
            throw new IllegalArgumentException();
        }

        final Entity tableEntity = this.tableRelationMapper.buildEntity(tableGuid);
        if (tableEntity == null) {
            return EntityRelation.empty();
        }

        List<String> tableIndirectGuidList =
                this.tableGraphService.traverseTableIndirectList(Collections.singletonList(tableGuid), direction);
        if (CollectionUtils.isEmpty(tableIndirectGuidList)) {
            return EntityRelation.ofEntity(tableEntity);
        }

        EntityRelation taskTableEntityRelation = this.taskLineageManager.traverseTable(taskGuid);
        if (CollectionUtils.isEmpty(taskTableEntityRelation.entities())) {
            return EntityRelation.ofEntity(tableEntity);
        }
        Set<String> taskTableGuidSet =
                taskTableEntityRelation.entities().stream().map(Entity::guid).collect(Collectors.toSet());

        Collection<String> taskTableIndirectGuidCollection = CollectionUtils.retainAll(tableIndirectGuidList, taskTableGuidSet);
        if (CollectionUtils.isEmpty(taskTableIndirectGuidCollection)) {
            return EntityRelation.ofEntity(tableEntity);
        }

        List<Entity> dstTableEntityList = this.tableRelationMapper.buildEntities(taskTableIndirectGuidCollection);
        if (CollectionUtils.isEmpty(dstTableEntityList)) {
            return EntityRelation.ofEntity(tableEntity);
        }
        return this.tableRelationMapper.buildEntityRelation(tableEntity, dstTableEntityList,
                EntityRelationTypeEnum.TableIndirectTable, direction);
    }

    /**
     * Looks up the SQL guids that take this table as input, then asks which columns each of those
     * SQLs affects and which scopes each column has. Every (SQL, column) pair becomes one DTO, so
     * a column affected by two SQLs appears twice, with different task guids.
     */
    @Override
    public List<ColumnAndInfluenceProcessDTO> queryColumnAndInfluences(Long defaultTenantId, String tableGuid) {
        Map<String, Set<String>> table2SqlMap = tableAtlasReadService.traverseOutputSqlGuidMap(defaultTenantId, Collections.singletonList(tableGuid));
        if (MapUtils.isEmpty(table2SqlMap)) {
            return Collections.emptyList();
        }

        AtlasScopesDTO atlasScopesDTO = sqlAtlasReadService.traverseAffectColumnAndScopes(defaultTenantId, table2SqlMap.get(tableGuid));
        // Hutool's BeanUtil.isEmpty is true for a null bean or one whose fields are all null.
        // Either case ends with an empty list.
        if (BeanUtil.isEmpty(atlasScopesDTO)) {
            return Collections.emptyList();
        }

        Map<String, Set<String>> sql2AffectColumnMap = atlasScopesDTO.getSqlToRelations();

        ArrayList<ColumnAndInfluenceProcessDTO> res = Lists.newArrayList();
        for (Map.Entry<String, Set<String>> sql2Columns : sql2AffectColumnMap.entrySet()) {
            Set<String> columns = sql2Columns.getValue();

            String sqlGuid = sql2Columns.getKey();
            // The task guid depends only on the SQL guid, so it is worked out once per SQL entry
            // rather than once per column.
            String taskGuid = getTaskGuidBySqlGuid(sqlGuid);

            // The scope map belongs to the whole result, not to a single SQL, so a column gets the
            // same influences under every SQL that affects it.
            Map<String, List<String>> scope = atlasScopesDTO.getDstToScopes();

            for (String columnGuid : columns) {
                ColumnAndInfluenceProcessDTO columnAndInfluenceProcessDTO = new ColumnAndInfluenceProcessDTO();
                columnAndInfluenceProcessDTO.setColumnGuid(columnGuid);
                columnAndInfluenceProcessDTO.setEntityType(ENTITY_TYPE);
                columnAndInfluenceProcessDTO.setTaskGuid(taskGuid);
                // A null or empty scope map gives an empty influence list. A non-empty map that
                // has no entry for the column sets the influences to null.
                if (MapUtils.isEmpty(scope)) {
                    columnAndInfluenceProcessDTO.setInfluences(new ArrayList<>());
                } else {
                    columnAndInfluenceProcessDTO.setInfluences(scope.get(columnGuid));
                }
                res.add(columnAndInfluenceProcessDTO);
            }
        }
        return res;
    }

    /**
     * The task guid is the first three dot-separated segments of the sql guid.
     */
    @NotNull
    private static String getTaskGuidBySqlGuid(String sqlGuid) {
        // For example, "p.q.r.s" gives "p.q.r". A guid with fewer than three segments throws
        // ArrayIndexOutOfBoundsException.
        String[] taskSplits = sqlGuid.split("\\.");
        return taskSplits[0] + "." + taskSplits[1] + "." + taskSplits[2];
    }

    /**
     * Indirect neighbours are split using tempTableRuleChain.takeTableWhile. Guids it returns are
     * treated as temp tables and get no edge of their own. The rest become TableIndirectTable
     * edges from the source. For each temp table, the tables reached by a direct traversal from it
     * are also attached to the source as indirect edges. For example, if A indirectly reaches B
     * and tmp1, and tmp1 directly reaches C, the result holds A->B and A->C but no edge to tmp1.
     */
    @Override
    public EntityRelation traverseTableIndirect(String tableGuid, DirectionEnum direction) {

        if (Objects.isNull(direction)) {
            throw new IllegalArgumentException();
        }
        if (StringUtils.isBlank(tableGuid)) {
            throw new IllegalArgumentException();
        }
        Entity tableEntity = this.tableRelationMapper.buildEntity(tableGuid);
        if (null == tableEntity) {
            return EntityRelation.empty();
        }

        List<String> indirectTableGuidList =
                this.tableGraphService.traverseTableIndirectList(Collections.singletonList(tableGuid), direction);
        if (CollectionUtils.isEmpty(indirectTableGuidList)) {
            return EntityRelation.ofEntity(tableEntity);
        }

        // When the rule chain returns nothing, every indirect neighbour is linked from the source
        // as it is, and no temp-table expansion happens.
        Set<String> indirectTempTableGuidCollection = this.tempTableRuleChain.takeTableWhile(indirectTableGuidList);
        if (CollectionUtils.isEmpty(indirectTempTableGuidCollection)) {
            List<Entity> indirectTableEntityList = this.tableRelationMapper.buildEntities(indirectTableGuidList);
            if (CollectionUtils.isEmpty(indirectTableEntityList)) {
                return EntityRelation.ofEntity(tableEntity);
            }
            return this.tableRelationMapper.buildEntityRelation(tableEntity, indirectTableEntityList,
                    EntityRelationTypeEnum.TableIndirectTable, direction);
        }

        // Modifies the list returned by the graph service in place, so that only the non-temp
        // guids are resolved into entities below.
        indirectTableGuidList.removeAll(indirectTempTableGuidCollection);
        List<Entity> indirectTableEntityList = this.tableRelationMapper.buildEntities(indirectTableGuidList);
        // When only temp tables were found, or none of the rest resolve, the relation starts
        // from the table alone and the temp tables are still expanded.
        EntityRelation entityRelation;
        if (CollectionUtils.isEmpty(indirectTableEntityList)) {
            entityRelation = new EntityRelation();
            entityRelation.merge(EntityRelation.ofEntity(tableEntity));
        } else {
            entityRelation = this.tableRelationMapper.buildEntityRelation(tableEntity, indirectTableEntityList,
                    EntityRelationTypeEnum.TableIndirectTable, direction);
        }

        // Resolves all temp guids in one batch. A guid the mapper cannot resolve is missing from
        // the map and is skipped in the loop.
        Map<String, Entity> tempTableEntityMap = this.tableRelationMapper.buildEntityMap(indirectTempTableGuidCollection);
        for (String indirectTempTableGuid : indirectTempTableGuidCollection) {
            Entity indirectTempTableEntity = tempTableEntityMap.get(indirectTempTableGuid);
            if (indirectTempTableEntity == null) {
                continue;
            }

            // 临时表的方向上，递归查询表表关系
            EntityRelation directEntityRelation = this.traverseTableDirect(indirectTempTableEntity, direction);
            // Only results with at least one relation are used. The temp table itself is removed
            // from the entity set before the edges are rebuilt, so the source is never linked to
            // the temp table.
            if (directEntityRelation != null && !CollectionUtils.isEmpty(directEntityRelation.relations())) {
                directEntityRelation.entities().remove(indirectTempTableEntity);

                // Rebuilds the edges so they start from the original table and are typed
                // TableIndirectTable, instead of keeping the temp table's direct edges.
                EntityRelation modifiedDirectEntityRelation = this.tableRelationMapper
                        .buildEntityRelation(tableEntity, directEntityRelation.entities(), EntityRelationTypeEnum.TableIndirectTable, direction);
                entityRelation.merge(modifiedDirectEntityRelation);
            }
        }

        return entityRelation;
    }

    /**
     * 查询某张表的直接上游/下游之间的表关系
     *
     * @param tableEntity tableEntity
     * @param direction   traversal direction
     */
    private EntityRelation traverseTableDirect(Entity tableEntity, DirectionEnum direction) {
        // Both guards protect the graph lookups below, which start from the entity's guid.
        if (Objects.isNull(tableEntity)) {
            throw new IllegalArgumentException();
        }
        if (StringUtils.isBlank(tableEntity.guid())) {
            throw new IllegalArgumentException();
        }

        // The neighbour function takes a list of candidate guids, so each call can look up a batch
        // of tables at once. takeTableWhile goes to GraphUtil as its third argument; it is the
        // same rule chain that picks out temp tables in traverseTableIndirect.
        List<String> dstTableGuidList =
                GraphUtil.collectVertices(Collections.singletonList(tableEntity.guid()),
                        candidateTableGuidList -> this.tableGraphService.traverseTableDirectList(candidateTableGuidList, direction),
                        this.tempTableRuleChain::takeTableWhile);
        // If no tables are collected, or none of them resolve into entities, the result holds just
        // the starting table and has no edges.
        if (CollectionUtils.isEmpty(dstTableGuidList)) {
            return EntityRelation.ofEntity(tableEntity);
        }

        List<Entity> dstTableEntityList = this.tableRelationMapper.buildEntities(dstTableGuidList);
        if (CollectionUtils.isEmpty(dstTableEntityList)) {
            return EntityRelation.ofEntity(tableEntity);
        }
        return this.tableRelationMapper.buildEntityRelation(tableEntity, dstTableEntityList,
                EntityRelationTypeEnum.TableDirectTable, direction);
    }
}
