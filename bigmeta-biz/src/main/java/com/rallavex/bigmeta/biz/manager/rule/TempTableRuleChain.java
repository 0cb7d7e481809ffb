/*
 * Uses the registered TempTableRule beans to answer which tables, and which columns through their
 * tables, are temporary. test checks one table guid, takeTableWhile narrows a batch of table guids
 * to the temporary ones, and takeColumnWhile maps columns to their tables through the column
 * graph, reuses takeTableWhile and maps the temporary tables back to their columns. A table counts
 * as temporary as soon as any one rule matches it, and every lookup uses the default tenant.
 */
package com.rallavex.bigmeta.biz.manager.rule;

import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.convert.enums.TableType;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.graph.ColumnGraphService;
import com.rallavex.bigmeta.service.req.EntityTableRequest;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TempTableRuleChain {

    @Autowired
    private List<TempTableRule> tempTableRuleList;

    @Autowired
    private EntityTableService entityTableService;

    @Autowired
    private ColumnGraphService columnGraphService;

    /**
     * A table is temporary if at least one rule matches it. A blank guid or a table that is not
     * found is not temporary. With no rules registered, anyMatch returns false.
     */
    public boolean test(String tableGuid) {
        if (StringUtils.isBlank(tableGuid)) {
            return false;
        }
        EntityTableRequest entityTableRequest = new EntityTableRequest();
        entityTableRequest.setGuid(tableGuid);
        entityTableRequest.setTenantId(TenantId.DEFAULT_TENANT_ID);
        EntityTableDO entityTableDO = entityTableService.selectEntityTable(entityTableRequest);
        if (Objects.isNull(entityTableDO)) {
            return false;
        }
        return tempTableRuleList.stream().anyMatch(tempTableRule -> tempTableRule.test(entityTableDO));
    }

    public Set<String> takeTableWhile(Collection<String> candidateTableCollection) {
        if (CollectionUtils.isEmpty(candidateTableCollection)) {
            return Collections.emptySet();
        }
        // The query passes TableType.EXCLUDE_TEMP_TABLE_TYPE_LIST as its type filter, so the rules
        // only run on the tables it returns.
        List<EntityTableDO> dstEntityTableList = entityTableService
                .selectEntityTableListFilterTableTypeByGuidList(TenantId.DEFAULT_TENANT_ID,
                        TableType.EXCLUDE_TEMP_TABLE_TYPE_LIST,
                        candidateTableCollection);
        if (CollectionUtils.isEmpty(dstEntityTableList)) {
            // When the query returns nothing, every candidate is reported as temporary.
            return new HashSet<>(candidateTableCollection);
        }
        // Here each rule removes the tables it matches, so one matching rule is enough, as in
        // test(). Only the survivors leave the result, so candidates the
        // query did not return stay in it.
        tempTableRuleList.forEach(dstEntityTableList::removeIf);
        Set<String> result = Sets.newHashSet(candidateTableCollection);
        for (EntityTableDO entityTableDO : dstEntityTableList) {
            result.remove(entityTableDO.getGuid());
        }
        return result;
    }


    /**
     * 过滤到由临时表产生的字段
     */
    public Set<String> takeColumnWhile(Collection<String> candidateColumnCollection) {
        if (CollectionUtils.isEmpty(candidateColumnCollection)) {
            return Collections.emptySet();
        }
        List<Model.E<Object, String, String>> columnTableEdgeList = columnGraphService.traverseTableGuidEdgeList(candidateColumnCollection);
        if (CollectionUtils.isEmpty(columnTableEdgeList)) {
            return Collections.emptySet();
        }
        // Edges are grouped by source guid into the set of their destination guids; for example
        // edges (t1,c1), (t1,c2) and (t2,c3) give t1 mapped to {c1,c2} and t2 to {c3}.
        Map<String, Set<String>> tableColumnSetMap =
                columnTableEdgeList.stream()
                        .collect(Collectors.groupingBy(Model.E::src,
                                Collectors.mapping(Model.E::dst, Collectors.toSet())));
        Set<String> tempTableGuidSet = takeTableWhile(tableColumnSetMap.keySet());
        // Every guid takeTableWhile returns comes from the map's key set, so get never yields null
        // here; if only t1 is temporary the result is {c1,c2}, and candidate columns with no edge
        // never appear.
        return tempTableGuidSet.stream()
                .map(tableColumnSetMap::get)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }
}
