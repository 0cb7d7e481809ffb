/*
 * Answers column-lineage queries by combining Atlas read services (for tenant-scoped lookups) with
 * graph services (for direct and indirect walks) and rule chains that pick temp-table columns or
 * tables and foldable processes. Each query walks outward from a column guid. Where the walk
 * reaches a temp column or table, it recurses through it so that callers see what lies beyond
 * instead. Recursion keeps a visited set, passed down through the calls, which ends cycles.
 * Results are gathered into DTOs or an EntityRelation of entities plus relations. No state
 * survives between calls except the injected services.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import cn.hutool.core.bean.BeanUtil;

import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.bigmeta.atlas.dto.AtlasScopesDTO;
import com.rallavex.bigmeta.atlas.dto.ColumnAtlasDTO;
import com.rallavex.bigmeta.atlas.dto.ProcessAtlasDTO;
import com.rallavex.bigmeta.atlas.rule.AtlasTempTableRuleChain;
import com.rallavex.bigmeta.atlas.rule.TempTableRuleRequest;
import com.rallavex.bigmeta.atlas.service.ColumnAtlasReadService;
import com.rallavex.bigmeta.atlas.service.ProcessAtlasReadService;
import com.rallavex.bigmeta.atlas.service.SqlAtlasReadService;
import com.rallavex.bigmeta.atlas.service.TableAtlasReadService;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.manager.ColumnLineageManager;
import com.rallavex.bigmeta.biz.manager.converter.GraphModelConvert;
import com.rallavex.bigmeta.biz.manager.dto.ColumnProcessDTO;
import com.rallavex.bigmeta.biz.manager.dto.InDirectTableDTO;
import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;
import com.rallavex.bigmeta.biz.manager.lineage.model.Relation;
import com.rallavex.bigmeta.biz.manager.lineage.model.RelationMap;
import com.rallavex.bigmeta.biz.manager.lineage.visitor.column.ColumnRelationMapper;
import com.rallavex.bigmeta.biz.manager.lineage.visitor.table.TableRelationMapper;
import com.rallavex.bigmeta.biz.manager.rule.ProcessCompressRuleChain;
import com.rallavex.bigmeta.biz.manager.rule.TempTableRuleChain;
import com.rallavex.bigmeta.common.enums.EntityRelationTypeEnum;
import com.rallavex.bigmeta.common.util.GuidUtil;
import com.rallavex.bigmeta.service.graph.ColumnGraphService;
import com.rallavex.bigmeta.service.graph.ProcessGraphService;
import com.rallavex.bigmeta.service.graph.TableGraphService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Spring bean that holds no mutable fields of its own. Every traversal keeps its visited sets and
 * partial results in locals and parameters, so concurrent calls do not share state.
 */
@Component
public class ColumnLineageManagerImpl implements ColumnLineageManager {

    private static final Logger log = LoggerFactory.getLogger(ColumnLineageManagerImpl.class);

    /**
     * Graph-side services and rule chains, used by traverseColumnDirect and traverseTableIndirect.
     */
    @Resource
    private ColumnGraphService      columnGraphService;
    @Resource
    private TableGraphService       tableGraphService;
    @Resource
    private ProcessGraphService     processGraphService;
    @Resource
    private TempTableRuleChain      tempTableRuleChain;
    @Resource
    private ProcessCompressRuleChain processCompressRuleChain;
    @Resource
    private TableRelationMapper    tableRelationMapper;
    @Resource
    private ColumnRelationMapper   columnRelationMapper;


    /**
     * Atlas-side services, used by the tenant-scoped methods traverseColumnGuidMap,
     * traverseColumnProcess and traverseInDirectTable.
     */
    @Resource
    private ColumnAtlasReadService   columnAtlasReadService;
    @Resource
    private TableAtlasReadService   tableAtlasReadService;
    @Resource
    private ProcessAtlasReadService processAtlasReadService;
    @Resource
    private AtlasTempTableRuleChain atlasTempTableRuleChain;
    @Resource
    private SqlAtlasReadService sqlAtlasReadService;

    /**
     * Written as the table type of every InDirectTableDTO built by traverseInDirectTable.
     */
    private static final String TABLE_TYPE = "TABLE";

    /**
     * Groups column details by table. It fetches table-to-column guid sets, merges all column
     * guids so that details come from one batched detailAll call, then regroups them per table.
     * Columns without a detail are dropped, and a table whose columns all lack detail is absent
     * from the result. Example: {t1:{c1,c2}, t2:{c3}} with details for c1 and c3 gives {t1:[c1],
     * t2:[c3]}.
     */
    @Override
    public Map<String, List<ColumnAtlasDTO>> traverseColumnGuidMap(Long tenantId, Collection<String> tableGuidCollection) {
        if (null == tenantId) {
            throw new IllegalArgumentException("tenantId is null");
        }
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            throw new IllegalArgumentException("tableGuidCollection is empty");
        }
        Map<String, Set<String>> map = tableAtlasReadService.traverseColumnGuidMap(tenantId, tableGuidCollection);
        if (MapUtils.isEmpty(map)) {
            return Collections.emptyMap();
        }

        // The union lets one detailAll request serve every table instead of one request per table.
        Set<String> columnGuidSet = Sets.newHashSet();
        for (Set<String> columnGuidInTableSet : map.values()) {
            columnGuidSet.addAll(columnGuidInTableSet);
        }
        if (CollectionUtils.isEmpty(columnGuidSet)) {
            return Collections.emptyMap();
        }

        Map<String, ColumnAtlasDTO> columnAtlasDTOMap = columnAtlasReadService.detailAll(tenantId, columnGuidSet);
        if (MapUtils.isEmpty(columnAtlasDTOMap)) {
            return Collections.emptyMap();
        }

        Map<String, List<ColumnAtlasDTO>> result = Maps.newHashMap();
        for (String tableGuid : map.keySet()) {
            for (String columnGuid : map.get(tableGuid)) {
                ColumnAtlasDTO columnAtlasDTO = columnAtlasDTOMap.get(columnGuid);
                if (null == columnAtlasDTO) {
                    continue;
                }
                List<ColumnAtlasDTO> list = result.computeIfAbsent(tableGuid, k -> Lists.newArrayList());
                list.add(columnAtlasDTO);
            }
        }

        return result;
    }

    /**
     * Builds one path per process linked to the column in the INPUT direction. The path's targets
     * start as that process's input columns. doPierceTemp then replaces temp-table targets with
     * the columns behind them, and buildResult turns each path into a ColumnProcessDTO whose
     * output is the given column.
     */
    @Override
    public List<ColumnProcessDTO> traverseColumnProcess(Long tenantId, String columnGuid) {
        Map<String, Set<String>> column2ProcessRelation = columnAtlasReadService.traverseProcessRelation(tenantId, Lists.newArrayList(columnGuid), DirectionEnum.INPUT);
        if (MapUtils.isEmpty(column2ProcessRelation)) {
            return Collections.emptyList();
        }

        Set<String> processGuidSet = column2ProcessRelation.get(columnGuid);
        if (CollectionUtils.isEmpty(processGuidSet)) {
            return Collections.emptyList();
        }
        // Keyed by the starting process guid, so each linked process yields exactly one path and
        // one DTO.
        Map<String, TraverseProcessPath> result = Maps.newHashMap();
        for (String processGuid : processGuidSet) {
            TraverseProcessPath traverseProcessPath = new TraverseProcessPath();
            traverseProcessPath.setBeginColumnGuid(columnGuid);
            traverseProcessPath.setBeginProcessGuid(processGuid);
            // Seeded with the starting process only; doPierceTemp adds every process passed
            // through when piercing a temp column.
            traverseProcessPath.setProcessGuidList(Sets.newHashSet(processGuid));
            // Starts empty so that buildResult still produces a DTO with no inputs when no input
            // columns are found.
            traverseProcessPath.setTargetColumnGuidList(Sets.newHashSet());
            result.put(processGuid, traverseProcessPath);
        }

        Map<String, Set<String>> process2ColumnRelation = processAtlasReadService.traverseColumnRelation(tenantId, processGuidSet, DirectionEnum.INPUT);
        if (MapUtils.isEmpty(process2ColumnRelation)) {
            return buildResult(tenantId, result);
        }

        Set<String> targetColumnGuidSet = Sets.newHashSet();
        for (String processGuid : process2ColumnRelation.keySet()) {
            Set<String> columnGuidSet = process2ColumnRelation.get(processGuid);
            if (CollectionUtils.isEmpty(columnGuidSet)) {
                continue;
            }
            TraverseProcessPath traverseProcessPath = result.get(processGuid);
            if (null != traverseProcessPath) {
                // The path now holds the same set instance the service returned, and doPierceTemp
                // later removes from and adds to it in place.
                traverseProcessPath.setTargetColumnGuidList(columnGuidSet);
            }
            targetColumnGuidSet.addAll(columnGuidSet);
        }
        if (CollectionUtils.isEmpty(targetColumnGuidSet)) {
            return buildResult(tenantId, result);
        }

        // Only the columns the temp rule chain returns are pierced; the other targets stay as
        // final inputs.
        Set<String> tempColumnGuidSet = atlasTempTableRuleChain.takeColumnWhile(new TempTableRuleRequest(tenantId, targetColumnGuidSet));
        if (CollectionUtils.isEmpty(tempColumnGuidSet)) {
            return buildResult(tenantId, result);
        }
        // The visited set starts with the queried column, so a temp chain that loops back to it
        // stops instead of re-expanding it.
        doPierceTemp(result, tenantId, tempColumnGuidSet, Sets.newHashSet(columnGuid));

        return buildResult(tenantId, result);
    }

    /**
     * Collects every process of every path for one detailAll call, then builds one DTO per path.
     * Inputs are the path's remaining targets and functions are the union of the function lists of
     * its detailed processes. If no process has a detail, the whole result is empty even when
     * paths exist.
     */
    private List<ColumnProcessDTO> buildResult(Long tenantId, Map<String, TraverseProcessPath> map) {
        Set<String> processGuidSet = Sets.newHashSet();
        for (TraverseProcessPath traverseProcessPath : map.values()) {
            processGuidSet.addAll(traverseProcessPath.getProcessGuidList());
        }
        if (CollectionUtils.isEmpty(processGuidSet)) {
            return Collections.emptyList();
        }

        Map<String, ProcessAtlasDTO> processAtlasDTOMap = processAtlasReadService.detailAll(tenantId, processGuidSet);
        if (MapUtils.isEmpty(processAtlasDTOMap)) {
            return Collections.emptyList();
        }

        List<ColumnProcessDTO> result = Lists.newArrayList();
        for (TraverseProcessPath traverseProcessPath : map.values()) {
            ColumnProcessDTO columnProcessDTO = new ColumnProcessDTO();

            Set<String> functionSet = Sets.newHashSet();
            String               taskGuid          = null;
            for (String processGuid : traverseProcessPath.getProcessGuidList()) {
                ProcessAtlasDTO processAtlasDTO = processAtlasDTOMap.get(processGuid);
                if (null == processAtlasDTO) {
                    continue;
                }
                // The task guid comes from the first detailed process met in set iteration order;
                // a path with no detailed process keeps a null task guid.
                if (StringUtils.isBlank(taskGuid)) {
                    taskGuid = GuidUtil.parseTaskIdFromEntityGuid(processGuid);
                }
                List<String> functionList = processAtlasDTO.getFunctionList();
                if (CollectionUtils.isEmpty(functionList)) {
                    continue;
                }
                functionSet.addAll(functionList);
            }

            columnProcessDTO.setInputColumnGuids(traverseProcessPath.getTargetColumnGuidList());
            columnProcessDTO.setOutputColumnGuid(traverseProcessPath.getBeginColumnGuid());
            columnProcessDTO.setFunctions(functionSet);
            columnProcessDTO.setTaskGuid(taskGuid);
            result.add(columnProcessDTO);
        }
        return result;
    }

    /**
     * Pierces one level of temp columns, then recurses on the next. Each temp column is removed
     * from any path targeting it, and the processes feeding it are added to that path. The inputs
     * of those processes become new targets. Example: path P1 targets {tmp.a, x}, and P2 feeds
     * tmp.a reading {y, tmp.b}. P1 then holds processes {P1,P2}, targets {x,y,tmp.b}, and tmp.b is
     * pierced next.
     */
    private void doPierceTemp(Map<String, TraverseProcessPath> result, Long tenantId, Collection<String> columnGuidCollection, Set<String> traversedColumnSet) {
        // Removing before adding matters: the reverse order would mark the new columns visited
        // first and then remove them all. This also mutates the caller's collection.
        columnGuidCollection.removeAll(traversedColumnSet);
        traversedColumnSet.addAll(columnGuidCollection);
        if (CollectionUtils.isEmpty(columnGuidCollection)) {
            return;
        }

        Map<String, Set<String>> column2ProcessRelation = columnAtlasReadService.traverseProcessRelation(tenantId, columnGuidCollection, DirectionEnum.INPUT);
        if (MapUtils.isEmpty(column2ProcessRelation)) {
            return;
        }

        Set<String> requestProcessGuidSet = Sets.newHashSet();
        for (String columnGuid : column2ProcessRelation.keySet()) {
            Set<String> processGuidSet = column2ProcessRelation.get(columnGuid);
            if (CollectionUtils.isEmpty(processGuidSet)) {
                continue;
            }
            requestProcessGuidSet.addAll(processGuidSet);
            // A temp column with no feeding process is never matched here, so it stays among the
            // path's targets.
            for (TraverseProcessPath traverseProcessPath : result.values()) {
                if (traverseProcessPath.getTargetColumnGuidList().contains(columnGuid)) {
                    traverseProcessPath.getTargetColumnGuidList().remove(columnGuid);
                    traverseProcessPath.getProcessGuidList().addAll(processGuidSet);
                }
            }
        }

        Map<String, Set<String>> process2ColumnRelation = processAtlasReadService.traverseColumnRelation(tenantId, requestProcessGuidSet, DirectionEnum.INPUT);
        if (MapUtils.isEmpty(process2ColumnRelation)) {
            return;
        }

        Set<String> targetColumnGuidSet = Sets.newHashSet();
        for (String processGuid : process2ColumnRelation.keySet()) {
            Set<String> columnGuidSet = process2ColumnRelation.get(processGuid);
            if (CollectionUtils.isEmpty(columnGuidSet)) {
                continue;
            }
            targetColumnGuidSet.addAll(columnGuidSet);
            // Matching is by process membership, so every path that absorbed a process, including
            // two paths sharing it, receives all of that process's input columns.
            for (TraverseProcessPath traverseProcessPath : result.values()) {
                if (traverseProcessPath.getProcessGuidList().contains(processGuid)) {
                    traverseProcessPath.getTargetColumnGuidList().addAll(columnGuidSet);
                }
            }
        }
        if (CollectionUtils.isEmpty(targetColumnGuidSet)) {
            return;
        }

        Set<String> tempColumnGuidSet = atlasTempTableRuleChain.takeColumnWhile(new TempTableRuleRequest(tenantId, targetColumnGuidSet));
        if (CollectionUtils.isEmpty(tempColumnGuidSet)) {
            return;
        }

        // The shared visited set carries across levels, so recursion ends once no unvisited temp
        // column remains among the new targets.
        doPierceTemp(result, tenantId, tempColumnGuidSet, traversedColumnSet);
    }

    /**
     * 跟着Temp穿透
     */
    @Data
    public static class TraverseProcessPath {

        /**
         * The column the traversal started from; buildResult reports it as the DTO's output
         * column.
         */
        private String      beginColumnGuid;
        private String beginProcessGuid;
        /**
         * The starting process plus every process absorbed while piercing temp columns;
         * buildResult reads functions and the task guid from these.
         */
        private Set<String> processGuidList;
        /**
         * Current non-temp input columns; doPierceTemp swaps pierced temp columns for the columns
         * feeding them.
         */
        private Set<String> targetColumnGuidList;

    }


    /**
     * Walks column-to-column relations breadth-first for up to level rounds (1 to 150). Each round
     * expands every column reached in the previous round. The loop ends early when a round finds
     * no targets; otherwise only the level bound stops it. Entities cover the start column and
     * every target.
     */
    @Override
    public EntityRelation traverseColumnDirect(String columnGuid, DirectionEnum direction, int level) {
        if (StringUtils.isBlank(columnGuid)) {
            log.error("[traverseColumnDirect] fail. param error: columnGuid is blank");
            throw new IllegalArgumentException("task guid is blank");
        }
        if (0 >= level || level > 150) {
            log.error("[traverseColumnDirect] fail. param error: level must greater than 0 and little equal to {}",
                    150);
            throw new IllegalArgumentException("level must greater than 0 and little equal to 150");
        }

        if (DirectionEnum.INPUT != direction && DirectionEnum.OUTPUT != direction) {
            log.error("[traverseColumnDirect] fail. param error: direction must be input or output");
            throw new IllegalArgumentException("direction must be input or output");
        }

        Set<Relation> relationResponseList = new HashSet<>();
        Set<String> columnGuidSet   = Sets.newHashSet(columnGuid);

        // 递归到下一个列级
        List<String> requestColumnList = Lists.newArrayList(columnGuid);
        // Each round's frontier is the target list of the previous round. No visited set spans
        // rounds, so a column reached twice is expanded twice.
        for (int i = 0; i < level; ++i) {
            List<String> nextLevelColumnList = Lists.newArrayList();
            for (String traverseColumnGuid : requestColumnList) {
                // Begin and current column are the same, so relations start at this round's
                // column. A fresh candidate map and visited set keep temp piercing state per
                // column and per round.
                List<Relation> relationList = doTraverseColumnDirect(traverseColumnGuid, traverseColumnGuid, direction, Maps.newHashMap(), Sets.newHashSet());
                relationResponseList.addAll(relationList);
                for (Relation relation : relationList) {
                    columnGuidSet.add(relation.targetGuid());
                    nextLevelColumnList.add(relation.targetGuid());
                }
            }
            if (CollectionUtils.isEmpty(nextLevelColumnList)) {
                break;
            }
            requestColumnList = nextLevelColumnList;
        }

        EntityRelation response = new EntityRelation();
        response.setEntities(columnRelationMapper.buildTableEntity(columnGuidSet));
        response.setRelations(relationResponseList);
        return response;
    }

    /**
     * Every relation starts at beginColumnGuid, not at the column being walked. A relation into a
     * temp-table column is replaced by relations from the begin column to whatever lies past it,
     * so temp columns never appear as targets. traversedColumnSet stops the recursion on cycles among
     * temp columns.
     */
    private List<Relation> doTraverseColumnDirect(String beginColumnGuid, String traverseColumnGuid, DirectionEnum direction, Map<String, Boolean> candidateMap, Set<String> traversedColumnSet) {
        // Marking the column visited before any lookup stops recursion on cycles among temp
        // columns.
        if (traversedColumnSet.contains(traverseColumnGuid)) {
            return Collections.emptyList();
        } else {
            traversedColumnSet.add(traverseColumnGuid);
        }

        // Two hops: column to its processes, then those processes to their column edges in the
        // same direction.
        List<String> processGuidList = columnGraphService.traverseProcessGuidList(Lists.newArrayList(traverseColumnGuid), direction);
        if (CollectionUtils.isEmpty(processGuidList)) {
            return Collections.emptyList();
        }
        List<Model.E<Object, String, String>> columnGuidEdgeList = processGraphService.traverseColumnGuidEdgeList(processGuidList, direction);
        if (CollectionUtils.isEmpty(columnGuidEdgeList)) {
            return Collections.emptyList();
        }

        // Groups the edges by process guid so each relation can be folded according to the process
        // that produced it.
        RelationMap process2ColumnMap = GraphModelConvert.toMap(columnGuidEdgeList);
        if (process2ColumnMap.isEmpty()) {
            return Collections.emptyList();
        }

        // Fold candidacy: the && binds tighter than ||, so no process folds when this temp column
        // was reached by an unfolded relation (false in the map), or in the INPUT direction with
        // more than one process. Otherwise, including the top-level column with no map entry, the
        // compress rule chain picks the foldable processes.
        Boolean    upperLevelCandidate = candidateMap.get(traverseColumnGuid);
        Set<String> candidateProcessGuidList;
        if (null != upperLevelCandidate && !upperLevelCandidate || (direction == DirectionEnum.INPUT && processGuidList.size() > 1)) {
            candidateProcessGuidList = Sets.newHashSet();
        } else {
            candidateProcessGuidList = processCompressRuleChain.takeWhile(processGuidList);
        }

        List<Relation> relationList           = Lists.newArrayList();
        Set<String>         targetColumnGuidSet = Sets.newHashSet();
        for (String processGuid : process2ColumnMap.keySet()) {
            for (String targetColumnGuid : process2ColumnMap.get(processGuid)) {
                relationList.add(Relation.of(beginColumnGuid, targetColumnGuid, EntityRelationTypeEnum.ColumnDirectColumn.name(),
                        direction)
                        .setFold(candidateProcessGuidList.contains(processGuid)));
                targetColumnGuidSet.add(targetColumnGuid);
            }
        }

        // The temp rule chain picks which targets are temp columns. With none, the relations are
        // final as built.
        Set<String> tempColumnGuids = tempTableRuleChain.takeColumnWhile(targetColumnGuidSet);
        if (CollectionUtils.isEmpty(tempColumnGuids)) {
            return relationList;
        }

        List<Relation> remainRelationList = Lists.newArrayList();
        for (Relation relation : relationList) {
            if (tempColumnGuids.contains(relation.targetGuid())) {
                // The fold flag of the relation into a temp column is recorded, so the recursive
                // call on that column can disable folding below an unfolded hop.
                candidateMap.put(relation.targetGuid(), relation.fold());
            } else {
                remainRelationList.add(relation);
            }
        }

        for (String tempColumnGuid : tempColumnGuids) {
            // Recursion keeps beginColumnGuid, so relations found past the temp column still start
            // at the original column.
            remainRelationList.addAll(doTraverseColumnDirect(beginColumnGuid, tempColumnGuid, direction, candidateMap, traversedColumnSet));
        }
        return remainRelationList;
    }

    /**
     * Only the OUTPUT direction yields results; INPUT passes validation but returns an empty
     * EntityRelation. Indirect tables of the column are fetched, temp tables among them are
     * replaced by the tables reached through them, and one ColumnIndirectTable relation is added
     * per remaining table.
     */
    @Override
    public EntityRelation traverseTableIndirect(String columnGuid, DirectionEnum direction) {
        if (StringUtils.isBlank(columnGuid)) {
            log.error("[traverseTableIndirect] fail. param error: columnGuid is blank");
            throw new IllegalArgumentException("task guid is blank");
        }
        if (DirectionEnum.INPUT != direction && DirectionEnum.OUTPUT != direction) {
            log.error("[traverseTableIndirect] fail. param error: direction must be input or output");
            throw new IllegalArgumentException("direction must be input or output");
        }

        if (DirectionEnum.OUTPUT == direction) {
            List<String> indirectTableGuidList = columnGraphService.traverseIndirectTableGuidList(Lists.newArrayList(columnGuid));
            if (CollectionUtils.isEmpty(indirectTableGuidList)) {
                return EntityRelation.empty();
            }

            // Temp tables are removed from the returned list and replaced by what
            // penetrationTempTable finds beyond them, using a fresh visited set for this call.
            Set<String> indirectTempTableGuidSet = tempTableRuleChain.takeTableWhile(indirectTableGuidList);
            if (CollectionUtils.isNotEmpty(indirectTempTableGuidSet)) {
                indirectTableGuidList.removeAll(indirectTempTableGuidSet);
                indirectTableGuidList.addAll(penetrationTempTable(indirectTempTableGuidSet, direction, Sets.newHashSet()));
            }

            EntityRelation response = new EntityRelation();
            Set<Relation>  relationSet = new HashSet<>();
            // A table reached twice appears twice in the list, but the relation set and entity set
            // built from it hold sets, not lists.
            for (String dstGuid : indirectTableGuidList) {
                relationSet.add(Relation.of(columnGuid, dstGuid, EntityRelationTypeEnum.ColumnIndirectTable.name(), direction));
            }
            response.setRelations(relationSet);
            response.setEntities(buildTableEntities(indirectTableGuidList));
            return response;
        } else {
            return EntityRelation.empty();
        }
    }

    /**
     * traverseTableIndirect的穿透Temp
     */
    private List<String> penetrationTempTable(Collection<String> traverseTableGuidCollection, DirectionEnum direction, Set<String> traversedTableGuidSet) {
        Set<String> traverseTableGuidSet = Sets.newHashSet();
        for (String tableGuid : traverseTableGuidCollection) {
            if (!traversedTableGuidSet.contains(tableGuid)) {
                traverseTableGuidSet.add(tableGuid);
            }
        }
        // Every requested guid is recorded as visited, but only the ones not visited before are
        // queried in this call.
        traversedTableGuidSet.addAll(traverseTableGuidCollection);
        if (CollectionUtils.isEmpty(traverseTableGuidSet)) {
            return Lists.newArrayList();
        }

        List<String> nextLevelTableGuidList = tableGraphService.traverseTableDirectList(traverseTableGuidSet, direction);
        if (CollectionUtils.isEmpty(nextLevelTableGuidList)) {
            return Lists.newArrayList();
        }

        Set<String> tempTableGuidSet = tempTableRuleChain.takeTableWhile(nextLevelTableGuidList);
        if (CollectionUtils.isEmpty(tempTableGuidSet)) {
            return nextLevelTableGuidList;
        }

        // Temp tables are swapped for the results of recursing with the shared visited set; the
        // list can hold duplicates when two paths lead to one table.
        nextLevelTableGuidList.removeAll(tempTableGuidSet);
        nextLevelTableGuidList.addAll(penetrationTempTable(tempTableGuidSet, direction, traversedTableGuidSet));
        return nextLevelTableGuidList;
    }


    /**
     * Builds one InDirectTableDTO per sql guid listed under each entry of the scopes DTO's
     * sql-to-relations map. A sql guid found under two keys therefore yields two DTOs. Each sql
     * guid costs one traverseOutputTableRelation call.
     */
    @Override
    public List<InDirectTableDTO> traverseInDirectTable(Long tenantId, String columnGuid) {
        AtlasScopesDTO atlasScopesDTO = columnAtlasReadService.traverseAffectSqlRelationAndScopes(tenantId, Collections.singletonList(columnGuid));
        if (BeanUtil.isEmpty(atlasScopesDTO)) {
            return Collections.emptyList();
        }
        Map<String, Set<String>> column2SqlMap = atlasScopesDTO.getSqlToRelations();
        if (MapUtils.isEmpty(column2SqlMap)) {
            return Collections.emptyList();
        }

        ArrayList<InDirectTableDTO> res = Lists.newArrayList();
        if (MapUtils.isNotEmpty(column2SqlMap)) {
            for (Map.Entry<String, Set<String>> entry : column2SqlMap.entrySet()) {
                Set<String> sqlSet = entry.getValue();
                for (String sqlGuid : sqlSet) {
                    InDirectTableDTO inDirectTableDTO = new InDirectTableDTO();
                    inDirectTableDTO.setTableType(TABLE_TYPE);

                    String taskGuid = getTaskGuidBySqlGuid(sqlGuid);
                    inDirectTableDTO.setTaskGuid(taskGuid);
                    Map<String, Set<String>> sql2OutputTable = sqlAtlasReadService.traverseOutputTableRelation(tenantId, Collections.singletonList(sqlGuid));
                    Set<String> outputTables = sql2OutputTable.get(sqlGuid);
                    // Each pass overwrites the table guid, so the DTO keeps the last output table
                    // in iteration order, or null when there is none.
                    for (String tableGuid : CollectionUtils.emptyIfNull(outputTables)) {
                        inDirectTableDTO.setTableGuid(tableGuid);
                    }

                    // Influences are the scopes listed for this sql guid in dstToScopes, copied
                    // into a new set. They are empty when that map or its entry is missing.
                    Map<String, List<String>> sql2Scopes = atlasScopesDTO.getDstToScopes();
                    if (MapUtils.isEmpty(sql2Scopes)) {
                        inDirectTableDTO.setInfluences(new HashSet<>());
                    } else {
                        inDirectTableDTO.setInfluences(new HashSet<>(CollectionUtils.emptyIfNull(sql2Scopes.get(sqlGuid))));
                    }

                    res.add(inDirectTableDTO);
                }
            }
        }

        return res;
    }

    /**
     * Keeps the first three dot-separated segments, for example "a.b.c.d" becomes "a.b.c". A guid
     * with fewer than three segments throws ArrayIndexOutOfBoundsException. split drops trailing
     * empty strings, so "a.b." also throws.
     */
    @NotNull
    private static String getTaskGuidBySqlGuid(String sqlGuid) {
        String[] taskSplits = sqlGuid.split("\\.");
        return taskSplits[0] + "." + taskSplits[1] + "." + taskSplits[2];
    }

    /**
     * Wrapping in a set collapses entities built for a table guid that appears more than once in
     * the input.
     */
    private Set<Entity> buildTableEntities(Collection<String> tableGuids) {
        return Sets.newHashSet(tableRelationMapper.buildEntities(tableGuids));
    }
}
