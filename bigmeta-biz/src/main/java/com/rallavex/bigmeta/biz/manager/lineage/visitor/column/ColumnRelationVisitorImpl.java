/*
 * Walks column lineage in the graph for a single column entity. The constructor registers the two
 * visit methods in the direct and indirect visitor maps inherited from
 * AbstractEntityRelationVisitor, keyed by target type code. visitDirectColumn moves from columns
 * to processes and back to columns, compressing processes and filtering temporary-table columns
 * along the way. visitIndirectTable collects indirect tables and replaces each temporary table
 * with the tables it feeds directly. Entities come from ColumnRelationMapper and
 * TableRelationMapper, which also build the EntityRelation results.
 */
package com.rallavex.bigmeta.biz.manager.lineage.visitor.column;

import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;
import com.rallavex.bigmeta.biz.manager.lineage.visitor.AbstractEntityRelationVisitor;
import com.rallavex.bigmeta.biz.manager.lineage.visitor.table.TableRelationMapper;
import com.rallavex.bigmeta.biz.manager.lineage.visitor.table.TableRelationVisitor;
import com.rallavex.bigmeta.biz.manager.rule.ProcessCompressRuleChain;
import com.rallavex.bigmeta.biz.manager.rule.TempTableRuleChain;
import com.rallavex.bigmeta.common.enums.EntityRelationTypeEnum;
import com.rallavex.bigmeta.graphservice.enums.TagTypeEnum;
import com.rallavex.bigmeta.service.graph.ColumnGraphService;
import com.rallavex.bigmeta.service.graph.ProcessGraphService;
import com.rallavex.bigmeta.service.utils.GraphUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ColumnRelationVisitorImpl extends AbstractEntityRelationVisitor implements ColumnRelationVisitor {

    @Autowired
    private TableRelationVisitor tableRelationVisitor;

    @Autowired
    private ColumnGraphService columnGraphService;

    @Autowired
    private ProcessGraphService processGraphService;

    @Autowired
    private TempTableRuleChain tempTableRuleChain;

    @Autowired
    private ProcessCompressRuleChain processCompressRuleChain;

    @Autowired
    private ColumnRelationMapper columnRelationMapper;

    @Autowired
    private TableRelationMapper tableRelationMapper;

    public ColumnRelationVisitorImpl() {
        this.directEntityRelationVisitorMap.put(TagTypeEnum.COLUMN.getCode(), this::visitDirectColumn);
        this.indirectEntityRelationVisitorMap.put(TagTypeEnum.TABLE.getCode(), this::visitIndirectTable);
    }

    @Override
    public EntityRelation visitDirectColumn(Entity columnEntity, DirectionEnum direction) {
        if (Objects.isNull(direction)) {
            throw new IllegalArgumentException();
        }
        if (Objects.isNull(columnEntity)) {
            throw new IllegalArgumentException();
        }
        String columnGuid = columnEntity.guid();
        if (StringUtils.isBlank(columnGuid)) {
            throw new IllegalArgumentException();
        }

        // collect vertices
        List<String> dstColumnGuidList = GraphUtil.collectVertices(
                Collections.singletonList(columnGuid),
                (candidateColumnGuidList) -> {
                    // Each expansion step follows the candidate columns to their processes in the
                    // requested direction. The processes are reduced by processCompressRuleChain,
                    // then followed back to columns. An empty list is returned as soon as no
                    // process is found or none survives compression.
                    List<String> processGuidList = columnGraphService.traverseProcessGuidList(candidateColumnGuidList, direction);
                    if (CollectionUtils.isEmpty(processGuidList)) {
                        return Collections.emptyList();
                    }
                    // process compress
                    Set<String> candidateProcessGuidList = processCompressRuleChain.takeWhile(processGuidList);
                    if (CollectionUtils.isEmpty(candidateProcessGuidList)) {
                        return Collections.emptyList();
                    }
                    return processGraphService.traverseColumnGuidList(candidateProcessGuidList, direction);
                },
                tempTableRuleChain::takeColumnWhile
        );

        // Null is returned rather than an empty relation when no target column resolves to an
        // entity.
        List<Entity> dstColumnEntityList = columnRelationMapper.buildEntities(dstColumnGuidList);
        if (CollectionUtils.isEmpty(dstColumnEntityList)) {
            return null;
        }

        return columnRelationMapper.buildEntityRelation(columnEntity, dstColumnEntityList, EntityRelationTypeEnum.ColumnDirectColumn, direction);
    }

    /**
     * The direction argument is not validated or used here. Every relation built is tagged
     * ColumnIndirectTable with DirectionEnum.OUTPUT.
     */
    @Override
    public EntityRelation visitIndirectTable(Entity columnEntity, DirectionEnum direction) {
        if (Objects.isNull(columnEntity)) {
            throw new IllegalArgumentException();
        }
        String columnGuid = columnEntity.guid();
        if (StringUtils.isBlank(columnGuid)) {
            throw new IllegalArgumentException();
        }

        List<String> indirectTableGuidList = columnGraphService.traverseIndirectTableGuidList(Collections.singletonList(columnGuid));
        if (CollectionUtils.isEmpty(indirectTableGuidList)) {
            return null;
        }

        // 临时表加入
        Set<String> indirectTempTableGuidCollection = tempTableRuleChain.takeTableWhile(indirectTableGuidList);
        // When no indirect table is a temporary table, the whole list becomes the relation
        // unchanged.
        if (CollectionUtils.isEmpty(indirectTempTableGuidCollection)) {
            List<Entity> indirectTableEntityList = tableRelationMapper.buildEntities(indirectTableGuidList);
            return tableRelationMapper.buildEntityRelation(columnEntity, indirectTableEntityList, EntityRelationTypeEnum.ColumnIndirectTable, DirectionEnum.OUTPUT);
        }

        // This removal changes the list returned by traverseIndirectTableGuidList in place, so
        // that list must accept removal. After it, the list holds only non-temporary tables.
        indirectTableGuidList.removeAll(indirectTempTableGuidCollection);
        // 非临时表实体加入
        List<Entity> indirectTableEntityList = tableRelationMapper.buildEntities(indirectTableGuidList);
        EntityRelation entityRelation = tableRelationMapper.buildEntityRelation(columnEntity, indirectTableEntityList, EntityRelationTypeEnum.ColumnIndirectTable, DirectionEnum.OUTPUT);

        // 临时表转换为直接表关系
        Map<String, Entity> tempTableEntityMap = tableRelationMapper.buildEntityMap(indirectTempTableGuidCollection);
        for (String indirectTempTableGuid : indirectTempTableGuidCollection) {
            Entity indirectTempTableEntity = tempTableEntityMap.get(indirectTempTableGuid);
            if (indirectTempTableEntity == null) {
                continue;
            }

            // A temporary table is not reported itself. Its direct OUTPUT relation is looked up
            // instead, and temporary tables that are missing or have no such relation contribute
            // nothing.
            EntityRelation relation = tableRelationVisitor.visitDirectTable(indirectTempTableEntity, DirectionEnum.OUTPUT);
            if (relation == null) {
                continue;
            }

            // The tables reached through the temporary table are re-attached to the original
            // column as indirect tables and merged into the single result relation.
            EntityRelation newRelation = columnRelationMapper.buildEntityRelation(columnEntity, relation.entities(), EntityRelationTypeEnum.ColumnIndirectTable, DirectionEnum.OUTPUT);
            entityRelation.merge(newRelation);
        }
        return entityRelation;
    }
}
