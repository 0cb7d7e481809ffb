/*
 * Reads lineage from the atlas read services and limits it to what lies inside one task. The
 * results come back as either an EntityRelation graph or a sorted list of SqlInTaskDTO statements.
 * The table-graph query is a single service call. The other traversals are breadth-first loops
 * that keep a set of visited guids. The column traversal stops after a caller-given number of
 * rounds; the SQL-content traversals stop after 150 rounds. Each round of the SQL-content
 * traversals is a two-hop query in doTraverseEntityTwice, and the direction chooses which pair of
 * method references fills each hop. Every lookup except detailAll uses TenantId.DEFAULT_TENANT_ID.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.bigmeta.atlas.dto.AtlasRelationDTO;
import com.rallavex.bigmeta.atlas.dto.AtlasRelationInfoDTO;
import com.rallavex.bigmeta.atlas.dto.ProcessAtlasDTO;
import com.rallavex.bigmeta.atlas.dto.SqlAtlasDTO;
import com.rallavex.bigmeta.atlas.dto.TaskAtlasDTO;
import com.rallavex.bigmeta.atlas.service.ColumnAtlasReadService;
import com.rallavex.bigmeta.atlas.service.ProcessAtlasReadService;
import com.rallavex.bigmeta.atlas.service.SqlAtlasReadService;
import com.rallavex.bigmeta.atlas.service.TableAtlasReadService;
import com.rallavex.bigmeta.atlas.service.TaskAtlasReadService;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.manager.TaskLineageManager;
import com.rallavex.bigmeta.biz.manager.dto.SqlInTaskDTO;
import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;
import com.rallavex.bigmeta.biz.manager.lineage.model.Relation;
import com.rallavex.bigmeta.biz.manager.lineage.visitor.column.ColumnRelationMapper;
import com.rallavex.bigmeta.biz.manager.lineage.visitor.table.TableRelationMapper;
import com.rallavex.bigmeta.common.enums.EntityRelationTypeEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtil;
import com.rallavex.bigmeta.graphservice.enums.TagTypeEnum;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Spring bean with no mutable fields, so each call builds its own local sets and maps.
 */
@Component
public class TaskLineageManagerImpl implements TaskLineageManager {

    private static final Logger log = LoggerFactory.getLogger(TaskLineageManagerImpl.class);

    /**
     * Type tag for buildSqlContentRelation; only this value makes it also set the output entity
     * type to COLUMN.
     */
    private static final String PROCESS_TYPE = "PROCESS";

    /**
     * Type tag for statement-level DTOs; buildSqlContentRelation leaves the output entity type
     * unset for it.
     */
    private static final String SQL_TYPE = "SQL";

    /**
     * Turns the column guids visited by traverseColumnInTask into response entities.
     */
    @Resource
    private ColumnRelationMapper columnRelationMapper;

    /**
     * Builds table entities from table guids for buildTableEntities.
     */
    @Resource
    private TableRelationMapper tableRelationMapper;

    @Resource
    private TaskAtlasReadService taskAtlasReadService;

    @Resource
    private ColumnAtlasReadService columnAtlasReadService;

    @Resource
    private TableAtlasReadService tableAtlasReadService;

    @Resource
    private SqlAtlasReadService sqlAtlasReadService;

    @Resource
    private ProcessAtlasReadService processAtlasReadService;

    /**
     * Passes the caller's tenant id straight through; it is the only method here that does not use
     * the default tenant.
     */
    @Override
    public Map<String, TaskAtlasDTO> detailAll(Long tenantId, Collection<String> taskGuidCollection) {
        return taskAtlasReadService.detailAll(tenantId, taskGuidCollection);
    }

    /**
     * Builds the task's table graph from one traverseTableRelationInTask call: each relation info
     * becomes a Relation with the same src, dst and type code, and the entity guid set becomes
     * table entities. A blank guid throws IllegalArgumentException before any query runs.
     */
    @Override
    public EntityRelation traverseTable(String taskGuid) {
        if (StringUtils.isBlank(taskGuid)) {
            log.error("[traverseTable] fail. param error: taskGuid is blank");
            throw new IllegalArgumentException("task guid is blank");
        }
        log.debug("traverseTable,taskGuid:[{}]", taskGuid);
        AtlasRelationDTO atlasRelationDTO = taskAtlasReadService.traverseTableRelationInTask(TenantId.DEFAULT_TENANT_ID, taskGuid);
        // An empty service result returns EntityRelation.empty() without calling the table mapper.
        if (atlasRelationDTO.isEmpty()) {
            return EntityRelation.empty();
        }
        Set<Relation> relationResponses = Sets.newHashSet();
        for (AtlasRelationInfoDTO atlasRelationInfoDTO : atlasRelationDTO.getRelationSet()) {
            relationResponses.add(buildRelation
                    (atlasRelationInfoDTO.getSrc(),
                            atlasRelationInfoDTO.getDst(),
                            atlasRelationInfoDTO.getRelationType()));
        }
        EntityRelation response = new EntityRelation();
        response.setRelations(relationResponses);
        response.setEntities(buildTableEntities(atlasRelationDTO.getEntityGuidSet()));

        return response;
    }

    /**
     * Checks the inputs, runs the bounded column traversal, then returns its relations. The
     * entities are built from every visited column plus the tables reached through column-to-table
     * links.
     */
    @Override
    public EntityRelation traverseColumnInTask(String taskGuid, String columnGuid, DirectionEnum direction,
            int level) {
        if (StringUtils.isBlank(taskGuid)) {
            log.error("[traverseColumnInTask] fail. param error: taskGuid is blank");
            throw new IllegalArgumentException("task guid is blank");
        }
        if (StringUtils.isBlank(columnGuid)) {
            log.error("[traverseColumnInTask] fail. param error: columnGuid is blank");
            throw new IllegalArgumentException("column guid is blank");
        }
        // A null direction fails both comparisons, so it is rejected the same way as any other
        // value besides INPUT and OUTPUT.
        if (DirectionEnum.INPUT != direction && DirectionEnum.OUTPUT != direction) {
            log.error("[traverseColumnInTask] fail. param error: direction must be input or output");
            throw new IllegalArgumentException("direction must be input or output");
        }

        ColumnRelationInTaskContext relationContext = doTraverseColumnInTask(taskGuid, columnGuid, direction, level);

        EntityRelation response = new EntityRelation();
        response.setRelations(relationContext.getRelationSet());
        Set<Entity> entityResponseList = Sets.newHashSet();
        // The visited column set always contains the start column, so the mapper always receives
        // at least one guid.
        entityResponseList.addAll(columnRelationMapper.buildTableEntity(relationContext.getColumnGuidSet()));
        if (CollectionUtils.isNotEmpty(relationContext.getTableGuidSet())) {
            // Tables that own a visited column are taken out so they are not built a second time.
            // Example: visited columns parse to tables T1 and T2 and the table set is {T1, T3};
            // only T3 is built here.
            Set<String> queriedTableSet = Sets.newHashSet();
            for (String queriedColumnGuid : relationContext.getColumnGuidSet()) {
                queriedTableSet.add(GuidUtil.parseTableGuidByColumnGuid(queriedColumnGuid));
            }
            // This changes the context's set in place, which is harmless because the context
            // exists only for this call.
            relationContext.getTableGuidSet().removeAll(queriedTableSet);
            entityResponseList.addAll(buildTableEntities(relationContext.getTableGuidSet()));
        }
        response.setEntities(entityResponseList);
        return response;
    }

    /**
     * Breadth-first walk over at most level rounds. A level of zero or below runs no round and
     * returns just the start column. Each round asks for the indirect (column-table) links and
     * then the direct (column-column) links of the current frontier, both limited to the task.
     */
    private ColumnRelationInTaskContext doTraverseColumnInTask(String taskGuid, String startColumnGuid,
            DirectionEnum directionEnum, int level) {
        Set<Relation> relationSet = Sets.newHashSet();
        Set<String> columnGuidSet = Sets.newHashSet(startColumnGuid);
        Set<String> tableGuidSet = Sets.newHashSet();

        Set<String> requestColumnGuidSet = Sets.newHashSet(startColumnGuid);
        Set<String> traversedColumnSet = Sets.newHashSet();
        for (int i = 0; i < level; ++i) {
            // Visited guids are dropped from the frontier before it is marked as visited, so
            // cycles end. Example: a→b→a gives frontiers {a}, then {b}, then {a}; the third
            // becomes empty after the removal and the loop breaks.
            requestColumnGuidSet.removeAll(traversedColumnSet);
            traversedColumnSet.addAll(requestColumnGuidSet);
            if (CollectionUtils.isEmpty(requestColumnGuidSet)) {
                break;
            }
            Set<String> nextRequestColumnGuidSet = Sets.newHashSet();
            // 查询表级血缘
            Map<String, Set<String>> indirectColumnRelationInTask = columnAtlasReadService
                    .traverseIndirectColumnRelationInTask(TenantId.DEFAULT_TENANT_ID, requestColumnGuidSet,
                            taskGuid,
                            directionEnum);
            if (MapUtils.isNotEmpty(indirectColumnRelationInTask)) {
                for (String src : indirectColumnRelationInTask.keySet()) {
                    for (String dst : indirectColumnRelationInTask.get(src)) {
                        // 字段表关系连接的是表
                        if (DirectionEnum.INPUT == directionEnum) {
                            tableGuidSet.add(src);
                            nextRequestColumnGuidSet.add(dst);
                            columnGuidSet.add(dst);
                        } else {
                            tableGuidSet.add(dst);
                        }
                        // The relation is recorded in both directions with type
                        // ColumnIndirectTable and the traversal direction.
                        relationSet.add(
                                Relation.of(src, dst, EntityRelationTypeEnum.ColumnIndirectTable.name(), directionEnum));
                    }
                }
            }
            // 字段级血缘
            Map<String, Set<String>> directColumnRelationInTask = columnAtlasReadService
                    .traverseDirectColumnRelationInTask(TenantId.DEFAULT_TENANT_ID, requestColumnGuidSet,
                            taskGuid,
                            directionEnum);
            if (MapUtils.isNotEmpty(directColumnRelationInTask)) {
                for (String src : directColumnRelationInTask.keySet()) {
                    // Every direct target is both kept as a visited column and queued as part of
                    // the next frontier.
                    for (String dst : directColumnRelationInTask.get(src)) {
                        relationSet.add(
                                Relation.of(src, dst, EntityRelationTypeEnum.ColumnDirectColumn.name(), directionEnum));
                        nextRequestColumnGuidSet.add(dst);
                        columnGuidSet.add(dst);
                    }
                }
            }

            // Stops before level is reached when no new guid was found in this round.
            if (CollectionUtils.isEmpty(nextRequestColumnGuidSet)) {
                break;
            }
            requestColumnGuidSet = nextRequestColumnGuidSet;
        }
        return new ColumnRelationInTaskContext(relationSet, columnGuidSet, tableGuidSet);
    }

    /**
     * Finds the statements in the task that connect the start table to other tables. For OUTPUT,
     * the first hop is table to statements (direct and indirect merged) and the second is
     * statement to output tables. For INPUT, the first hop is table to output statements and the
     * second is statement to tables (direct and indirect merged). CREATE_TABLE statements are
     * dropped, and the rest are sorted.
     */
    @Override
    public List<SqlInTaskDTO> queryTableSqlContentInTask(String taskGuid, String startTableGuid,
            DirectionEnum direction) {
        if (StringUtils.isBlank(taskGuid)) {
            log.error("[queryTableSqlInTask] fail. param error: taskGuid is blank");
            throw new IllegalArgumentException("task guid is blank");
        }
        if (StringUtils.isBlank(startTableGuid)) {
            log.error("[queryTableSqlInTask] fail. param error: tableGuid is blank");
            throw new IllegalArgumentException("column guid is blank");
        }
        if (DirectionEnum.INPUT != direction && DirectionEnum.OUTPUT != direction) {
            log.error("[queryTableSqlInTask] fail. param error: direction must be input or output");
            throw new IllegalArgumentException("direction must be input or output");
        }
        // Maps each statement guid to a pair. The left side holds the guids that reached the
        // statement in the first hop; the right side holds the guids the second hop returned for
        // it.
        Map<String, Pair<Set<String>, Set<String>>> sql2TableMap;
        if (DirectionEnum.OUTPUT == direction) {
            sql2TableMap = doQueryTableSqlContentInTask(taskGuid, startTableGuid,
                    this::traverseSqlByTableGuidCollection,
                    this::traverseOutputTableBySqlCollection);
        } else {
            sql2TableMap = doQueryTableSqlContentInTask(taskGuid, startTableGuid,
                    this::traverseOutputSqlByTableCollection,
                    this::traverseTableBySqlGuidCollection);
        }
        // Empty traversal or empty detail results give an empty list, never null.
        if (MapUtils.isEmpty(sql2TableMap)) {
            return Collections.emptyList();
        }
        Map<String, SqlAtlasDTO> sqlAtlasDtoMap =
                sqlAtlasReadService.detailAll(TenantId.DEFAULT_TENANT_ID, sql2TableMap.keySet());
        if (MapUtils.isEmpty(sqlAtlasDtoMap)) {
            return Collections.emptyList();
        }
        List<SqlInTaskDTO> result = Lists.newArrayList();
        // Only statements that have both details and a relation pair produce a DTO.
        for (String sqlGuid : sqlAtlasDtoMap.keySet()) {
            if (null == sql2TableMap.get(sqlGuid)) {
                continue;
            }
            SqlAtlasDTO sqlAtlasDTO = sqlAtlasDtoMap.get(sqlGuid);
            // CREATE_TABLE is matched without regard to case; a statement with a blank or null
            // type is kept.
            if (StringUtils.isNotBlank(sqlAtlasDTO.getSqlType()) && SqlType.CREATE_TABLE.name()
                    .equalsIgnoreCase(sqlAtlasDTO.getSqlType())) {
                continue;
            }
            Pair<Set<String>, Set<String>> tablePair = sql2TableMap.get(sqlGuid);
            // A null DTO means the side that should hold the outputs was empty, so the statement
            // is skipped.
            SqlInTaskDTO sqlInTaskDTO = buildSqlContentRelation(tablePair, direction, SQL_TYPE);
            if (null == sqlInTaskDTO) {
                continue;
            }
            // Replaces the COLUMN input type set by buildSqlContentRelation with TABLE. With
            // SQL_TYPE, the output type stays unset.
            sqlInTaskDTO.setInputEntityType(TagTypeEnum.TABLE.name());
            sqlInTaskDTO.setSql(sqlAtlasDTO.getContent());
            sqlInTaskDTO.setSqlType(sqlAtlasDTO.getSqlType());
            sqlInTaskDTO.setGuid(sqlGuid);
            // The first rank is the statement index, or its id when the index is null;
            // Collections.sort below relies on SqlInTaskDTO being Comparable.
            sqlInTaskDTO.setFirstRank(null == sqlAtlasDTO.getIndex() ? sqlAtlasDTO.getId() : sqlAtlasDTO.getIndex());
            result.add(sqlInTaskDTO);
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Breadth-first search over tables, capped at 150 rounds. Each round makes a two-hop call, and
     * the right sides of that call's pairs become the next frontier.
     */
    private Map<String, Pair<Set<String>, Set<String>>> doQueryTableSqlContentInTask(
            String taskGuid,
            String startTableGuid,
            Function<Collection<String>, Map<String, Set<String>>> firstRelationApply,
            Function<Collection<String>, Map<String, Set<String>>> secondRelationApply) {
        Map<String, Pair<Set<String>, Set<String>>> result = Maps.newHashMap();

        Set<String> requestTableGuidSet = Sets.newHashSet(startTableGuid);
        Set<String> traversedTableGuidSet = Sets.newHashSet();
        // The fixed cap of 150 bounds the number of rounds, and the traversed set stops a table
        // from being queried twice.
        for (int i = 0; i < 150; ++i) {
            requestTableGuidSet.removeAll(traversedTableGuidSet);
            traversedTableGuidSet.addAll(requestTableGuidSet);
            if (CollectionUtils.isEmpty(requestTableGuidSet)) {
                break;
            }
            Map<String, Pair<Set<String>, Set<String>>> pairMap = doTraverseEntityTwice(requestTableGuidSet, taskGuid,
                    firstRelationApply, secondRelationApply);
            if (MapUtils.isEmpty(pairMap)) {
                break;
            }
            // putAll replaces the pair of a statement that was already found in an earlier round
            // instead of merging the two pairs.
            result.putAll(pairMap);
            Set<String> nextRequestGuidSet = Sets.newHashSet();
            buildNextRequestGuidSet(pairMap, nextRequestGuidSet);
            if (CollectionUtils.isEmpty(nextRequestGuidSet)) {
                break;
            }
            requestTableGuidSet = nextRequestGuidSet;
        }
        return result;
    }

    /**
     * Per-table union of the direct and indirect statement guids. The direct sets are placed
     * first, and mergeMap then adds the indirect guids under the same keys.
     */
    private Map<String, Set<String>> traverseSqlByTableGuidCollection(Collection<String> tableGuidCollection) {
        Map<String, Set<String>> table2SqlMap = Maps.newHashMap();
        Map<String, Set<String>> table2DirectSqlMap = tableAtlasReadService
                .traverseDirectSqlGuidMap(TenantId.DEFAULT_TENANT_ID, tableGuidCollection);
        if (MapUtils.isNotEmpty(table2DirectSqlMap)) {
            table2SqlMap.putAll(table2DirectSqlMap);
        }
        Map<String, Set<String>> table2IndirectSqlMap = tableAtlasReadService
                .traverseIndirectSqlGuidMap(TenantId.DEFAULT_TENANT_ID, tableGuidCollection);
        // 合并结果
        mergeMap(table2SqlMap, table2IndirectSqlMap);

        return table2SqlMap;
    }

    /**
     * Per-statement union of the direct and indirect table guids, built the same way as in
     * traverseSqlByTableGuidCollection.
     */
    private Map<String, Set<String>> traverseTableBySqlGuidCollection(Collection<String> sqlGuidCollection) {
        Map<String, Set<String>> sql2TableMap = Maps.newHashMap();
        Map<String, Set<String>> sql2TableDirectMap = sqlAtlasReadService
                .traverseDirectTableRelation(TenantId.DEFAULT_TENANT_ID, sqlGuidCollection);
        if (MapUtils.isNotEmpty(sql2TableDirectMap)) {
            sql2TableMap.putAll(sql2TableDirectMap);
        }
        Map<String, Set<String>> sql2TableIndirectMap = sqlAtlasReadService
                .traverseIndirectTableRelation(TenantId.DEFAULT_TENANT_ID, sqlGuidCollection);
        // 合并结果
        mergeMap(sql2TableMap, sql2TableIndirectMap);

        return sql2TableMap;
    }

    /**
     * Merges the second map into the first. The first parameter is the one that gets changed.
     * Empty target sets are skipped, keys missing from the first map take the target's set itself,
     * and other keys get the target's values added. Example: {t1:[s1]} merged with {t1:[s2],
     * t2:[s3], t3:[]} gives {t1:[s1,s2], t2:[s3]}.
     */
    private void mergeMap(Map<String, Set<String>> sourceMap, Map<String, Set<String>> targetMap) {
        if (MapUtils.isEmpty(targetMap)) {
            return;
        }
        for (String targetKey : targetMap.keySet()) {
            Set<String> targetValue = targetMap.get(targetKey);
            if (CollectionUtils.isEmpty(targetValue)) {
                continue;
            }
            if (null == sourceMap.get(targetKey)) {
                sourceMap.put(targetKey, targetValue);
                continue;
            }
            sourceMap.get(targetKey).addAll(targetValue);
        }
    }

    /**
     * Collects the processes and statements in the task that lie on the start column's lineage,
     * plus DELETE statements on the tables of the columns it reaches. For INPUT, the direct hops
     * are column to input processes to input columns, and the indirect hops are table to output
     * statements to affected columns. For OUTPUT, the direct hops are column to output processes
     * to output columns, and the indirect hops are column to affecting statements to output
     * tables.
     */
    @Override
    public List<SqlInTaskDTO> queryColumnSqlContentInTask(String taskGuid, String startColumnGuid,
            DirectionEnum direction) {
        if (StringUtils.isBlank(taskGuid)) {
            log.error("[queryColumnSqlContentInTask] fail. param error: taskGuid is blank");
            throw new IllegalArgumentException("task guid is blank");
        }
        if (StringUtils.isBlank(startColumnGuid)) {
            log.error("[queryColumnSqlContentInTask] fail. param error: columnGuid is blank");
            throw new IllegalArgumentException("column guid is blank");
        }
        if (DirectionEnum.INPUT != direction && DirectionEnum.OUTPUT != direction) {
            log.error("[queryColumnSqlContentInTask] fail. param error: direction must be input or output");
            throw new IllegalArgumentException("direction must be input or output");
        }
        Map<String, Pair<Set<String>, Set<String>>> relationMap;
        if (DirectionEnum.INPUT == direction) {
            relationMap = traverseColumnRelationInTask(startColumnGuid, taskGuid, direction,
                    this::traverseInputProcessByColumnGuidCollection,
                    this::traverseInputColumnByProcessGuidCollection,
                    this::traverseOutputSqlByTableCollection,
                    this::traverseAffectColumnBySqlGuidCollection);
        } else {
            relationMap = traverseColumnRelationInTask(startColumnGuid, taskGuid, direction,
                    this::traverseOutputProcessByColumnGuidCollection,
                    this::traverseOutputColumnByProcessGuidCollection,
                    this::traverseAffectSqlByColumnGuidCollection,
                    this::traverseOutputTableBySqlCollection);
        }

        // The traversed set starts with the start column and collects every right-side guid; it is
        // later the input to the DELETE lookup.
        Set<String> processGuidSet = Sets.newHashSet();
        Set<String> sqlGuidSet = Sets.newHashSet();
        Set<String> traversedEntityGuidSet = Sets.newHashSet(startColumnGuid);
        if (MapUtils.isNotEmpty(relationMap)) {
            // 区分process和sql
            for (String entityGuid : relationMap.keySet()) {
                // Any guid for which isProcessEntity is false is treated as a statement guid.
                if (processAtlasReadService.isProcessEntity(entityGuid)) {
                    processGuidSet.add(entityGuid);
                } else {
                    sqlGuidSet.add(entityGuid);
                }
                Pair<Set<String>, Set<String>> pair = relationMap.get(entityGuid);
                // Guids with no pair or an empty right side still get classified above but add
                // nothing to the traversed set.
                if (null == pair || !CollectionUtils.isNotEmpty(pair.getRight())) {
                    continue;
                }
                traversedEntityGuidSet.addAll(pair.getRight());
            }
        }

        List<SqlInTaskDTO> sqlInTaskDTOList = Lists.newArrayList();
        // 查询过程中的sql
        Set<String> sqlGuidInProcessSet = Sets.newHashSet();
        // Maps each statement guid to the process DTOs that belong to it, so they can later take
        // that statement's type and rank.
        Map<String, List<SqlInTaskDTO>> sql2ProcessDtoMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(processGuidSet)) {
            Map<String, ProcessAtlasDTO> processAtlasDtoMap =
                    processAtlasReadService.detailAll(TenantId.DEFAULT_TENANT_ID, processGuidSet);

            // Each process DTO carries the process guid, the process id as its sub rank and the
            // process's own SQL text.
            for (String processGuid : processAtlasDtoMap.keySet()) {
                ProcessAtlasDTO processAtlasDTO = processAtlasDtoMap.get(processGuid);
                if (null == processAtlasDTO) {
                    continue;
                }
                Pair<Set<String>, Set<String>> relation = relationMap.get(processGuid);
                if (null == relation) {
                    continue;
                }
                SqlInTaskDTO sqlInTaskDTO = buildSqlContentRelation(relation, direction, PROCESS_TYPE);
                if (null == sqlInTaskDTO) {
                    continue;
                }
                sqlInTaskDTO.setGuid(processGuid);
                sqlInTaskDTO.setSubRank(processAtlasDTO.getId());
                sqlInTaskDTO.setSql(processAtlasDTO.getSql());
                // One call per process to find the statement that contains it; that statement
                // joins the detail lookup even if the traversal never reached it directly.
                String sqlGuid = processAtlasReadService.traverseSqlGuid(TenantId.DEFAULT_TENANT_ID, processGuid);
                sqlGuidInProcessSet.add(sqlGuid);
                List<SqlInTaskDTO> list = sql2ProcessDtoMap.computeIfAbsent(sqlGuid, k -> Lists.newArrayList());
                list.add(sqlInTaskDTO);
                sqlInTaskDTOList.add(sqlInTaskDTO);
            }
        }
        // to detail sql
        sqlGuidInProcessSet.addAll(sqlGuidSet);
        if (CollectionUtils.isNotEmpty(sqlGuidInProcessSet)) {
            Map<String, SqlAtlasDTO> sqlAtlasDtoMap =
                    sqlAtlasReadService.detailAll(TenantId.DEFAULT_TENANT_ID, sqlGuidInProcessSet);
            for (String sqlGuid : sqlAtlasDtoMap.keySet()) {
                SqlAtlasDTO sqlAtlasDTO = sqlAtlasDtoMap.get(sqlGuid);
                if (null == sqlAtlasDTO) {
                    continue;
                }
                Pair<Set<String>, Set<String>> relation = relationMap.get(sqlGuid);
                // A statement gets its own DTO only if the traversal reached it with both sides
                // non-empty; statements known only through a process skip this step but still
                // update their process DTOs below.
                if (null != relation && CollectionUtils.isNotEmpty(relation.getRight()) && CollectionUtils
                        .isNotEmpty(relation.getLeft())) {
                    SqlInTaskDTO sqlInTaskDTO = buildSqlContentRelation(relation, direction, SQL_TYPE);
                    if (null == sqlInTaskDTO) {
                        continue;
                    }
                    sqlInTaskDTO.setGuid(sqlGuid);
                    sqlInTaskDTO.setFirstRank(sqlAtlasDTO.getIndex() == null ? sqlAtlasDTO.getId() : sqlAtlasDTO.getIndex());
                    sqlInTaskDTO.setSql(sqlAtlasDTO.getContent());
                    sqlInTaskDTO.setSqlType(sqlAtlasDTO.getSqlType());
                    sqlInTaskDTOList.add(sqlInTaskDTO);
                }
                // 更新process中sql的排序值
                List<SqlInTaskDTO> list = sql2ProcessDtoMap.get(sqlGuid);
                if (CollectionUtils.isNotEmpty(list)) {
                    for (SqlInTaskDTO sqlInTaskDTO : list) {
                        sqlInTaskDTO.setSqlType(sqlAtlasDTO.getSqlType());
                        sqlInTaskDTO
                                .setFirstRank(sqlAtlasDTO.getIndex() == null ? sqlAtlasDTO.getId() : sqlAtlasDTO.getIndex());
                    }
                }
            }
        }
        // 查询delete语句
        if (CollectionUtils.isNotEmpty(traversedEntityGuidSet)) {
            List<SqlInTaskDTO> deleteSqlContentDTOList = traverseDeleteSql(taskGuid, traversedEntityGuidSet);
            if (CollectionUtils.isNotEmpty(deleteSqlContentDTOList)) {
                sqlInTaskDTOList.addAll(deleteSqlContentDTOList);
            }
        }
        Collections.sort(sqlInTaskDTOList);
        return sqlInTaskDTOList;
    }

    /**
     * Maps each traversed column guid to its table, finds the statements with output links from
     * those tables, keeps the ones in the task whose type is DELETE, and emits one DTO per
     * table-statement pair. Each DTO lists that table's traversed columns as both inputs and
     * outputs. A DELETE statement that reaches two such tables therefore produces two DTOs.
     */
    private List<SqlInTaskDTO> traverseDeleteSql(String taskGuid, Collection<String> traversedEntityGuidCollection) {
        Set<String> tableGuidSet = Sets.newHashSet();
        Map<String, Set<String>> table2ColumnMap = Maps.newHashMap();
        for (String traversedEntityGuid : traversedEntityGuidCollection) {
            // Guids that are not columns, such as processes or tables from the indirect hop, are
            // ignored here.
            if (columnAtlasReadService.isColumnGuid(TenantId.DEFAULT_TENANT_ID, traversedEntityGuid)) {
                String tableGuid = columnAtlasReadService
                        .traverseTableGuid(TenantId.DEFAULT_TENANT_ID, traversedEntityGuid);
                if (StringUtils.isBlank(tableGuid)) {
                    continue;
                }
                tableGuidSet.add(tableGuid);
                Set<String> columnGuidSet = table2ColumnMap.computeIfAbsent(tableGuid, k -> Sets.newHashSet());
                columnGuidSet.add(traversedEntityGuid);
            }
        }
        Map<String, Set<String>> table2SqlRelation =
                tableAtlasReadService.traverseOutputSqlGuidMap(TenantId.DEFAULT_TENANT_ID, tableGuidSet);
        if (MapUtils.isEmpty(table2SqlRelation)) {
            return Collections.emptyList();
        }
        Set<String> sqlGuidSet = Sets.newHashSet();
        // Statement guids from every table are pooled so that the task filter and detail lookup
        // each run once.
        for (Set<String> outputSqlGuidSet : table2SqlRelation.values()) {
            sqlGuidSet.addAll(outputSqlGuidSet);
        }
        Set<String> sqlGuidInTaskSet = taskAtlasReadService.filterEntityGuidInTask(taskGuid, sqlGuidSet);
        if (CollectionUtils.isEmpty(sqlGuidInTaskSet)) {
            return Collections.emptyList();
        }
        Map<String, SqlAtlasDTO> sqlAtlasDTOMap =
                sqlAtlasReadService.detailAll(TenantId.DEFAULT_TENANT_ID, sqlGuidInTaskSet);
        if (MapUtils.isEmpty(sqlAtlasDTOMap)) {
            return Collections.emptyList();
        }
        Map<String, SqlAtlasDTO> deleteSqlAtlasDTOMap = Maps.newHashMap();
        for (SqlAtlasDTO sqlAtlasDTO : sqlAtlasDTOMap.values()) {
            // The type check ignores case; a null type fails equalsIgnoreCase, so such statements
            // are dropped.
            if (!SqlType.DELETE.name().equalsIgnoreCase(sqlAtlasDTO.getSqlType())) {
                continue;
            }
            // Keyed by the DTO's own guid; the pairing below looks statements up by the guids from
            // the table map.
            deleteSqlAtlasDTOMap.put(sqlAtlasDTO.getGuid(), sqlAtlasDTO);
        }
        if (MapUtils.isEmpty(deleteSqlAtlasDTOMap)) {
            return Collections.emptyList();
        }
        Set<String> deleteSqlGuidSet = deleteSqlAtlasDTOMap.keySet();
        List<SqlInTaskDTO> sqlInTaskDTOList = Lists.newArrayList();
        for (String tableGuid : table2SqlRelation.keySet()) {
            for (String sqlGuid : table2SqlRelation.get(tableGuid)) {
                if (!deleteSqlGuidSet.contains(sqlGuid)) {
                    continue;
                }
                SqlAtlasDTO sqlAtlasDTO = deleteSqlAtlasDTOMap.get(sqlGuid);
                if (null == sqlAtlasDTO) {
                    continue;
                }
                // A table returned by the service that has no traversed column produces no DTO.
                Set<String> columnGuidSet = table2ColumnMap.get(tableGuid);
                if (CollectionUtils.isEmpty(columnGuidSet)) {
                    continue;
                }
                SqlInTaskDTO sqlInTaskDTO = new SqlInTaskDTO();
                sqlInTaskDTO.setInputEntityType(TagTypeEnum.COLUMN.name());
                sqlInTaskDTO.setOutputEntityType(TagTypeEnum.COLUMN.name());

                sqlInTaskDTO.setFirstRank(
                        null == sqlAtlasDTO.getIndex() ? sqlAtlasDTO.getId() : sqlAtlasDTO.getIndex());
                sqlInTaskDTO.setSqlType(sqlAtlasDTO.getSqlType());
                sqlInTaskDTO.setSql(sqlAtlasDTO.getContent());
                // The same column set instance serves as both outputs and inputs.
                sqlInTaskDTO.setOutputEntities(columnGuidSet);
                sqlInTaskDTO.setInputEntities(columnGuidSet);
                sqlInTaskDTOList.add(sqlInTaskDTO);
            }
        }
        return sqlInTaskDTOList;
    }

    /**
     * Breadth-first search over columns, capped at 150 rounds, with an indirect two-hop and a
     * direct two-hop each round. For INPUT, the indirect hop starts from the tables that own the
     * frontier columns, and its right sides join the next frontier. For OUTPUT, it starts from the
     * columns themselves, and its right sides are recorded but not followed. The direct hop always
     * starts from the frontier, and its right sides are always followed.
     */
    private Map<String, Pair<Set<String>, Set<String>>> traverseColumnRelationInTask(
            String startGuid,
            String taskGuid,
            DirectionEnum direction,
            Function<Collection<String>, Map<String, Set<String>>> directFirstOpt,
            Function<Collection<String>, Map<String, Set<String>>> directSecondOpt,
            Function<Collection<String>, Map<String, Set<String>>> indirectFirstOpt,
            Function<Collection<String>, Map<String, Set<String>>> indirectSecondOpt) {
        Map<String, Pair<Set<String>, Set<String>>> result = Maps.newHashMap();
        Set<String> requestGuidSet = Sets.newHashSet(startGuid);
        Set<String> traversedGuidSet = Sets.newHashSet();
        // Only the frontier guids are marked as traversed; the derived tables are not, so a table
        // can be queried again in a later round through another of its columns.
        for (int i = 0; i < 150; ++i) {
            requestGuidSet.removeAll(traversedGuidSet);
            traversedGuidSet.addAll(requestGuidSet);
            if (CollectionUtils.isEmpty(requestGuidSet)) {
                break;
            }
            Set<String> nextRequestGuidSet = Sets.newHashSet();
            // 查询表级血缘
            Set<String> indirectRequestSet;
            if (direction == DirectionEnum.INPUT) {
                indirectRequestSet = Sets.newHashSet();
                // Example: frontier {c1, c2}, both in table T, gives an indirect request of {T}. A
                // column whose table cannot be parsed throws and aborts the whole query.
                for (String requestGuid : requestGuidSet) {
                    indirectRequestSet.add(getTableGuidByColumnGuid(requestGuid));
                }
            } else {
                indirectRequestSet = requestGuidSet;
            }
            Map<String, Pair<Set<String>, Set<String>>> indirectRelationMap =
                    doTraverseEntityTwice(indirectRequestSet, taskGuid, indirectFirstOpt, indirectSecondOpt);
            if (MapUtils.isNotEmpty(indirectRelationMap)) {
                result.putAll(indirectRelationMap);
                if (direction == DirectionEnum.INPUT) {
                    buildNextRequestGuidSet(indirectRelationMap, nextRequestGuidSet);
                } else {
                    result.putAll(indirectRelationMap);
                }
            }

            // 查询列级血缘
            Map<String, Pair<Set<String>, Set<String>>> directRelationMap = doTraverseEntityTwice(
                    requestGuidSet, taskGuid, directFirstOpt, directSecondOpt);
            if (MapUtils.isNotEmpty(directRelationMap)) {
                result.putAll(directRelationMap);
                buildNextRequestGuidSet(directRelationMap, nextRequestGuidSet);
            }
            if (CollectionUtils.isEmpty(nextRequestGuidSet)) {
                break;
            }
            requestGuidSet = nextRequestGuidSet;
        }
        return result;
    }

    /**
     * Adds the right side of every pair to the supplied set; pairs that are null or have an empty
     * right side add nothing.
     */
    private void buildNextRequestGuidSet(Map<String, Pair<Set<String>, Set<String>>> map,
            Set<String> nextRequestColumnGuidSet) {
        for (String key : map.keySet()) {
            Pair<Set<String>, Set<String>> pair = map.get(key);
            if (null == pair || CollectionUtils.isEmpty(pair.getRight())) {
                continue;
            }
            nextRequestColumnGuidSet.addAll(pair.getRight());
        }
    }

    /**
     * Turns a pair into a DTO. For INPUT, right becomes inputs and left becomes outputs; for
     * OUTPUT, left becomes inputs and right becomes outputs. It returns null when the output side
     * is empty. Example: OUTPUT with left {c1} and right {c9} gives inputs {c1} and outputs {c9}.
     * The input type is always COLUMN.
     */
    private SqlInTaskDTO buildSqlContentRelation(Pair<Set<String>, Set<String>> relation, DirectionEnum direction,
            String type) {
        SqlInTaskDTO sqlInTaskDTO = new SqlInTaskDTO();
        if (DirectionEnum.INPUT == direction) {
            sqlInTaskDTO.setInputEntities(relation.getRight());
            if (CollectionUtils.isEmpty(relation.getLeft())) {
                return null;
            }
            sqlInTaskDTO.setOutputEntities(relation.getLeft());
        } else {
            sqlInTaskDTO.setInputEntities(relation.getLeft());
            if (CollectionUtils.isEmpty(relation.getRight())) {
                return null;
            }
            sqlInTaskDTO.setOutputEntities(relation.getRight());
        }
        if (type.equalsIgnoreCase(PROCESS_TYPE)) {
            sqlInTaskDTO.setOutputEntityType(TagTypeEnum.COLUMN.name());
        }
        sqlInTaskDTO.setInputEntityType(TagTypeEnum.COLUMN.name());
        return sqlInTaskDTO;
    }

    /**
     * Wrappers like this adapt each service call to the Function shape that the traversal loops
     * accept; the column-based ones pass a new list copy of the guids.
     */
    private Map<String, Set<String>> traverseOutputTableBySqlCollection(Collection<String> sqlGuidCollection) {
        return sqlAtlasReadService.traverseOutputTableRelation(TenantId.DEFAULT_TENANT_ID, sqlGuidCollection);
    }

    private Map<String, Set<String>> traverseOutputSqlByTableCollection(Collection<String> tableGuidCollection) {
        return tableAtlasReadService.traverseOutputSqlGuidMap(TenantId.DEFAULT_TENANT_ID, tableGuidCollection);
    }

    private Map<String, Set<String>> traverseOutputProcessByColumnGuidCollection(
            Collection<String> columnGuidCollection) {
        return columnAtlasReadService.traverseProcessRelation(TenantId.DEFAULT_TENANT_ID,
                Lists.newArrayList(columnGuidCollection), DirectionEnum.OUTPUT);
    }

    private Map<String, Set<String>> traverseInputProcessByColumnGuidCollection(
            Collection<String> columnGuidCollection) {
        return columnAtlasReadService.traverseProcessRelation(TenantId.DEFAULT_TENANT_ID,
                Lists.newArrayList(columnGuidCollection), DirectionEnum.INPUT);
    }

    private Map<String, Set<String>> traverseOutputColumnByProcessGuidCollection(
            Collection<String> processGuidCollection) {
        return processAtlasReadService.traverseColumnRelation(TenantId.DEFAULT_TENANT_ID, processGuidCollection,
                DirectionEnum.OUTPUT);
    }

    private Map<String, Set<String>> traverseInputColumnByProcessGuidCollection(
            Collection<String> processGuidCollection) {
        return processAtlasReadService.traverseColumnRelation(TenantId.DEFAULT_TENANT_ID, processGuidCollection,
                DirectionEnum.INPUT);
    }

    private Map<String, Set<String>> traverseAffectSqlByColumnGuidCollection(Collection<String> columnGuidCollection) {
        return columnAtlasReadService.traverseAffectSqlRelation(TenantId.DEFAULT_TENANT_ID,
                Lists.newArrayList(columnGuidCollection));
    }

    private Map<String, Set<String>> traverseAffectColumnBySqlGuidCollection(Collection<String> sqlGuidCollection) {
        return sqlAtlasReadService.traverseAffectColumnRelation(TenantId.DEFAULT_TENANT_ID, sqlGuidCollection);
    }

    // 查询两次血缘关系，并过滤
    private Map<String, Pair<Set<String>, Set<String>>> doTraverseEntityTwice(
            Collection<String> entityGuidCollection,
            String taskGuid,
            Function<Collection<String>, Map<String, Set<String>>> firstQueryOpt,
            Function<Collection<String>, Map<String, Set<String>>> secondQueryOpt) {
        // Runs the first hop, unions all its targets, keeps only the targets in the task, and runs
        // the second hop from those. The result is keyed by each target in the task: left holds
        // the first-hop keys that reached it, and right holds its second-hop guids. Example: first
        // {a:[p,q]}, only p in the task, second {p:[x]} gives {p:(left {a}, right {x})}.
        Map<String, Set<String>> firstRelationMap = firstQueryOpt.apply(entityGuidCollection);
        if (MapUtils.isEmpty(firstRelationMap)) {
            return Collections.emptyMap();
        }

        Set<String> allTargetGuidSet = Sets.newHashSet();
        // Targets from every first-hop key are pooled before the single task filter call.
        for (String columnGuid : firstRelationMap.keySet()) {
            allTargetGuidSet.addAll(firstRelationMap.get(columnGuid));
        }

        if (CollectionUtils.isEmpty(allTargetGuidSet)) {
            return Collections.emptyMap();
        }

        // Targets outside the task are dropped here, so neither the second hop nor the result ever
        // sees them.
        Set<String> targetGuidInTaskList = taskAtlasReadService.filterEntityGuidInTask(taskGuid, allTargetGuidSet);
        if (CollectionUtils.isEmpty(targetGuidInTaskList)) {
            return Collections.emptyMap();
        }

        Map<String, Set<String>> secondRelationMap = secondQueryOpt.apply(targetGuidInTaskList);
        if (MapUtils.isEmpty(secondRelationMap)) {
            // With no second-hop data, each target in the task is still returned, with an empty
            // right side, so it adds nothing to the next frontier.
            Map<String, Pair<Set<String>, Set<String>>> result = Maps.newHashMap();
            for (String targetGuidInTask : targetGuidInTaskList) {
                Pair<Set<String>, Set<String>> pair = result.computeIfAbsent(targetGuidInTask,
                        k -> Pair.of(Sets.newHashSet(), Sets.newHashSet()));
                for (String firstKey : firstRelationMap.keySet()) {
                    Set<String> firstValue = firstRelationMap.get(firstKey);
                    if (CollectionUtils.isEmpty(firstValue) || !firstValue.contains(targetGuidInTask)) {
                        continue;
                    }
                    pair.getLeft().add(firstKey);
                }
            }
            return result;
        }

        Map<String, Pair<Set<String>, Set<String>>> result = Maps.newHashMap();
        for (String targetGuidInTask : targetGuidInTaskList) {
            Pair<Set<String>, Set<String>> pair = result.computeIfAbsent(targetGuidInTask,
                    k -> Pair.of(Sets.newHashSet(), Sets.newHashSet()));
            // Targets with no second-hop entry keep an empty right side.
            if (CollectionUtils.isNotEmpty(secondRelationMap.get(targetGuidInTask))) {
                pair.getRight().addAll(secondRelationMap.get(targetGuidInTask));
            }
            for (String firstKey : firstRelationMap.keySet()) {
                Set<String> firstValue = firstRelationMap.get(firstKey);
                if (CollectionUtils.isEmpty(firstValue) || !firstValue.contains(targetGuidInTask)) {
                    continue;
                }
                pair.getLeft().add(firstKey);
            }
        }
        return result;
    }

    /**
     * Plain Relation with only its source, destination and type code set, used for the table
     * graph.
     */
    private Relation buildRelation(String srcGuid, String dstGuid, String type) {
        Relation relation = new Relation();
        relation.setSrcGuid(srcGuid);
        relation.setDstGuid(dstGuid);
        relation.setRelationTypeCode(type);
        return relation;
    }

    /**
     * Copies the mapper's entities into a HashSet, so duplicate entities are collapsed.
     */
    private Set<Entity> buildTableEntities(Collection<String> tableGuids) {
        return Sets.newHashSet(tableRelationMapper.buildEntities(tableGuids));
    }

    /**
     * Throws BigMetaException with PARAMS_CHECK_ERROR_1 when GuidUtil yields a blank table guid.
     * It is used only by the INPUT column traversal; traverseColumnInTask calls GuidUtil directly
     * without this check.
     */
    private String getTableGuidByColumnGuid(String columnGuid) {
        String tableGuid = GuidUtil.parseTableGuidByColumnGuid(columnGuid);
        if (StringUtils.isBlank(tableGuid)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        return tableGuid;
    }

    /**
     * Holder for the three result sets of doTraverseColumnInTask. Its getters return the same set
     * instances, which traverseColumnInTask changes in place.
     */
    private static class ColumnRelationInTaskContext {

        private final Set<Relation> relationSet;

        private final Set<String> columnGuidSet;

        private final Set<String> tableGuidSet;

        public ColumnRelationInTaskContext(Set<Relation> relationSet, Set<String> columnGuidSet,
                Set<String> tableGuidSet) {
            this.relationSet = relationSet;
            this.columnGuidSet = columnGuidSet;
            this.tableGuidSet = tableGuidSet;
        }

        public Set<Relation> getRelationSet() {
            return relationSet;
        }

        public Set<String> getColumnGuidSet() {
            return columnGuidSet;
        }

        public Set<String> getTableGuidSet() {
            return tableGuidSet;
        }
    }

}
