package com.rallavex.bigmeta.parse.build.context;

import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.ast.scope.input.ScanScope;
import com.rallavex.bigmeta.parse.ast.select.Select;
import com.rallavex.bigmeta.parse.ast.selectClause.GroupBy;
import com.rallavex.bigmeta.parse.ast.selectClause.Having;
import com.rallavex.bigmeta.parse.ast.selectClause.JoinOn;
import com.rallavex.bigmeta.parse.ast.selectClause.OrderBy;
import com.rallavex.bigmeta.parse.ast.selectClause.Where;
import com.google.common.collect.Lists;
import lombok.Getter;
import lombok.Setter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description ExternalOutput
 *
 */
@Getter
@Setter
public class ExternalOutput {
    /**
     * all select list
     */
    private final List<Select> allSelectList = Lists.newArrayList();

    /**
     * scan scope list
     */
    private final List<ScanScope> scanScopeList = Lists.newArrayList();

    /**
     * all where list
     */
    private final List<Where> allWhereList = Lists.newArrayList();

    /**
     * all group by list
     */
    private final List<GroupBy> allGroupByList = Lists.newArrayList();

    /**
     * all order by list
     */
    private final List<OrderBy> allOrderByList = Lists.newArrayList();

    /**
     * all having list
     */
    private final List<Having> allHavingList = Lists.newArrayList();

    /**
     * join on list
     */
    private final List<JoinOn> joinOnList = Lists.newArrayList();

    /**
     * input tables guid set
     */
    private final Set<String> inputTableGuidSet = new HashSet<>();

    /**
     * input table names
     */
    private final Set<MultiplePartName> inputTableNames = new HashSet<>();

    /**
     * output table guid
     */
    private String outputTableGuid;

    /**
     * output table name
     */
    private MultiplePartName outputTableName;

    /**
     * all meta
     */
    private Map<String, List<String>> allMeta = new HashMap<>();

    /**
     * add select to select list
     *
     * @param select select
     */
    public void addSelect(Select select) {
        // Lists keep every added item in arrival order, duplicates included.
        allSelectList.add(select);
    }

    /**
     * add scan scope to scan scope list
     *
     * @param scanScope scan scope
     */
    public void addScanScope(ScanScope scanScope) {
        scanScopeList.add(scanScope);
    }

    /**
     * add where to where list
     *
     * @param where where
     */
    public void addWhere(Where where) {
        allWhereList.add(where);
    }

    /**
     * add group by to group by list
     *
     * @param groupBy group by
     */
    public void addGroupBy(GroupBy groupBy) {
        allGroupByList.add(groupBy);
    }

    /**
     * add order by to order by list
     *
     * @param orderBy order by
     */
    public void addOrderBy(OrderBy orderBy) {
        allOrderByList.add(orderBy);
    }

    /**
     * add having to having list
     *
     * @param having having
     */
    public void addHaving(Having having) {
        allHavingList.add(having);
    }

    /**
     * add batch of join on to join on list
     */
    public void batchAddJoinOn(List<JoinOn> newJoinOnList) {
        // Appends in the given order. An empty list changes nothing, and a null list throws
        // NullPointerException.
        joinOnList.addAll(newJoinOnList);
    }


    /**
     * add join on to join on list
     *
     * @param joinOn join on
     */
    public void addJoinOn(JoinOn joinOn) {
        joinOnList.add(joinOn);
    }


    /**
     * fill in input tables guid set and output table guid
     *
     * @param inputTableGuidSet input tables guid set
     * @param outputTableGuid output table guid
     */
    public void fillInIoTables(Set<String> inputTableGuidSet, String outputTableGuid) {
        // Input guids accumulate across calls and collapse duplicates in a HashSet. The output
        // guid is a single string that is replaced each time, so only the last call's value
        // remains.
        this.inputTableGuidSet.addAll(inputTableGuidSet);
        this.outputTableGuid = outputTableGuid;
    }

}
