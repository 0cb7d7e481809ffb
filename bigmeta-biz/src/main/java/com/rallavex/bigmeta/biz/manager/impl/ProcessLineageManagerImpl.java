/*
 * Gathers the temp-table columns upstream of one process and returns them as COLUMN entities. It
 * starts from the process's input columns, keeps those accepted by TempTableRuleChain, then
 * expands repeatedly through GraphUtil.collectFilteredVertices. That expansion steps across
 * upstream processes with ColumnGraphService and filters each step with the same rule chain.
 * Results come from a Set, so each guid appears once and the order is not fixed.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.manager.ProcessLineageManager;
import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.manager.rule.TempTableRuleChain;
import com.rallavex.bigmeta.graphservice.enums.TagTypeEnum;
import com.rallavex.bigmeta.service.graph.ColumnGraphService;
import com.rallavex.bigmeta.service.graph.ProcessGraphService;
import com.rallavex.bigmeta.service.utils.GraphUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class ProcessLineageManagerImpl implements ProcessLineageManager {

    @Autowired private TempTableRuleChain tempTableRuleChain;

    @Autowired private ProcessGraphService processGraphService;

    @Autowired private ColumnGraphService columnGraphService;

    @Override
    public List<Entity> tempTableColumnEntitySubgraph(String processGuid) {
        DirectionEnum direction = DirectionEnum.INPUT;

        List<String> columnGuidList = processGraphService.traverseColumnGuidList(
                Collections.singletonList(processGuid), direction);
        if (CollectionUtils.isEmpty(columnGuidList)) {
            return Collections.emptyList();
        }
        // Only columns accepted by the rule chain seed the expansion; an empty result ends the
        // walk with an empty list.
        Set<String> tempTableColumnGuidSet = tempTableRuleChain.takeColumnWhile(columnGuidList);
        if (CollectionUtils.isEmpty(tempTableColumnGuidSet)) {
            return Collections.emptyList();
        }
        // Expand through upstream processes, keeping only temp-table columns
        List<String> tempTableColumnGuidList =
                GraphUtil.collectFilteredVertices(
                        tempTableColumnGuidSet,
                        candidateColumnGuidCollection ->
                                columnGraphService.traverseColumnCrossProcessList(
                                        candidateColumnGuidCollection, direction),
                        candidateColumnGuidCollection ->
                                tempTableRuleChain.takeColumnWhile(candidateColumnGuidCollection));
        // The expanded guids are merged into the set returned by takeColumnWhile, so that set must
        // accept additions; the seed columns stay in the result.
        if (!CollectionUtils.isEmpty(tempTableColumnGuidList)) {
            tempTableColumnGuidSet.addAll(tempTableColumnGuidList);
        }
        return tempTableColumnGuidSet.stream()
                .map(this::columnEntity)
                .collect(Collectors.toList());
    }

    /**
     * A blank guid maps to Entity.empty() rather than a COLUMN entity, so the output list keeps
     * one element per guid in the set.
     */
    private Entity columnEntity(String columnGuid) {
        if (StringUtils.isBlank(columnGuid)) {
            return Entity.empty();
        }
        return new Entity().setGuid(columnGuid).setTypeCode(TagTypeEnum.COLUMN.getCode());
    }
}
