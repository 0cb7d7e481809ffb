package com.rallavex.bigmeta.biz.manager.lineage.visitor.table;

import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;
import com.rallavex.bigmeta.biz.manager.lineage.visitor.AbstractEntityRelationVisitor;
import com.rallavex.bigmeta.biz.manager.rule.TempTableRuleChain;
import com.rallavex.bigmeta.common.enums.EntityRelationTypeEnum;
import com.rallavex.bigmeta.graphservice.enums.TagTypeEnum;
import com.rallavex.bigmeta.service.graph.TableGraphService;
import com.rallavex.bigmeta.service.utils.GraphUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <pre>
 *   Visitor for Table Entity
 * </pre>
 */
@Component
public class TableRelationVisitorImpl extends AbstractEntityRelationVisitor implements TableRelationVisitor {

    private static final Logger log = LoggerFactory.getLogger(TableRelationVisitorImpl.class);

    @Autowired
    private TableGraphService tableGraphService;

    @Autowired
    private TempTableRuleChain tempTableRuleChain;

    @Autowired
    private TableRelationMapper tableRelationMapper;

    /**
     * Registers both traversals in the inherited maps under the table type code. The method
     * references read the injected fields only when invoked, so registering them before injection
     * does not matter.
     */
    public TableRelationVisitorImpl() {
        directEntityRelationVisitorMap.put(TagTypeEnum.TABLE.getCode(), this::visitDirectTable);
        indirectEntityRelationVisitorMap.put(TagTypeEnum.TABLE.getCode(), this::visitIndirectTable);
    }

    @Override
    public EntityRelation visitDirectTable(Entity tableEntity, DirectionEnum direction) {
        if (Objects.isNull(tableEntity)) {
            throw new IllegalArgumentException();
        }
        String tableGuid = tableEntity.guid();
        if (StringUtils.isBlank(tableGuid)) {
            throw new IllegalArgumentException();
        }
        // Starts from this table alone and expands through direct table links in the given
        // direction. The temp-table rule that visitIndirectTable uses is passed to the traversal
        // as well.
        List<String> dstTableGuidList = GraphUtil.collectVertices(Collections.singletonList(tableGuid),
                candidateTableGuidList -> tableGraphService.traverseTableDirectList(candidateTableGuidList, direction),
                tempTableRuleChain::takeTableWhile);
        List<Entity> dstTableEntityList = tableRelationMapper.buildEntities(dstTableGuidList);
        return tableRelationMapper.buildEntityRelation(tableEntity, dstTableEntityList, EntityRelationTypeEnum.TableDirectTable, direction);
    }

    @Override
    public EntityRelation visitIndirectTable(Entity tableEntity, DirectionEnum direction) {
        if (Objects.isNull(tableEntity)) {
            throw new IllegalArgumentException();
        }
        String tableGuid = tableEntity.guid();
        if (StringUtils.isBlank(tableGuid)) {
            throw new IllegalArgumentException();
        }
        // No indirect tables yields null rather than an empty relation, so callers must handle
        // null.
        List<String> indirectTableGuidList = tableGraphService.traverseTableIndirectList(Collections.singletonList(tableGuid), direction);
        if (CollectionUtils.isEmpty(indirectTableGuidList)) {
            return null;
        }
        Set<String> indirectTempTableGuidCollection = tempTableRuleChain.takeTableWhile(indirectTableGuidList);
        // With no temp tables among the results, every indirect table is related as is.
        if (CollectionUtils.isEmpty(indirectTempTableGuidCollection)) {
            List<Entity> indirectTableEntityList = tableRelationMapper.buildEntities(indirectTableGuidList);
            return tableRelationMapper.buildEntityRelation(tableEntity, indirectTableEntityList, EntityRelationTypeEnum.TableIndirectTable, direction);
        }
        // Changes the list returned by the graph service in place, so that list must be
        // modifiable. The temp tables removed here are replaced below by the tables they reach
        // directly.
        indirectTableGuidList.removeAll(indirectTempTableGuidCollection);
        List<Entity> indirectTableEntityList = tableRelationMapper.buildEntities(indirectTableGuidList);
        // 普通表间接关系
        EntityRelation entityRelation = tableRelationMapper.buildEntityRelation(tableEntity, indirectTableEntityList, EntityRelationTypeEnum.TableIndirectTable, direction);
        // 临时表间接关系 -> 普通表直接
        Map<String, Entity> tempTableEntityMap = tableRelationMapper.buildEntityMap(indirectTempTableGuidCollection);
        // Each temp table is skipped over. The tables it links to directly are re-anchored on the
        // original table and merged into the one result. A temp table with no built entity or no
        // direct relation adds nothing.
        for (String indirectTempTableGuid : indirectTempTableGuidCollection) {
            Entity indirectTempTableEntity = tempTableEntityMap.get(indirectTempTableGuid);
            if (indirectTempTableEntity == null) {
                continue;
            }
            EntityRelation directEntityRelation = this.visitDirectTable(indirectTempTableEntity, direction);
            if (directEntityRelation == null) {
                continue;
            }
            // Rebuilt with tableEntity as the source, so the merged relations start from the
            // original table rather than from the temp table.
            EntityRelation modifiedDirectEntityRelation = tableRelationMapper.buildEntityRelation(tableEntity, directEntityRelation.entities(), EntityRelationTypeEnum.TableIndirectTable, direction);
            entityRelation.merge(modifiedDirectEntityRelation);
        }
        return entityRelation;
    }
}
