/*
 * Runs the ALU on two hand-built operation trees and checks which assets it keeps as related. The
 * first test splices a marked union under a selection, then asks AssetRelationDecideDataColl about
 * each source table. The second builds an intersection of sales_order with an unmarked projection
 * over a union of risk_score and sales_refund, then checks which tables survive. The Spring
 * context here comes only from scanning the ALU's package, not from a whole application.
 */
package com.rallavex.bigmeta.biz.datacoll.alu;

import com.rallavex.bigmeta.biz.datacoll.utils.AssetDataCollBaseMockUtils;
import com.rallavex.bigmeta.datacoll.RelationDecideResultType;
import com.rallavex.bigmeta.datacoll.asset.AssetActionDataColl;
import com.rallavex.bigmeta.datacoll.asset.AssetDataColl;
import com.rallavex.bigmeta.datacoll.asset.AssetRelationDecideDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ConstDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.IntersectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ProjectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionConditionType;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.UnionDataOpColl;
import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.lineage.column.ColumnId;
import com.rallavex.bigmeta.lineage.table.TableId;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The data-coll ALU with every action rule as Spring registers them: a selection over the union of
 * two marked projections keeps only the branch whose mark meets the condition, and an intersection
 * over a union is sunk into the union, where cross-domain warehouse intersections fall away.
 */
@SpringJUnitConfig(DataOpCollAluTest.Rules.class)
class DataOpCollAluTest {

    /**
     * Scanning the ALU's package makes DataOpCollAlu injectable together with the beans that sit
     * beside it.
     */
    @Configuration
    @ComponentScan("com.rallavex.bigmeta.biz.datacoll.alu")
    static class Rules {
    }

    /**
     * The trailing dot lets table names append directly, and the column guid "t01.type" then falls
     * under table t01.
     */
    private static final String DB = "database.gsc.gsc.affect.";

    @Resource
    private DataOpCollAlu dataOpCollAlu;

    @Test
    void selectionOverUnionKeepsOnlyTheMatchingBranch() {
        TableId a1 = new TableId(DB + "a1");
        TableId a2 = new TableId(DB + "a2");
        TableId t01 = new TableId(DB + "t01");
        // The mark column belongs to t01, the union target, so the selection on p1 can test it.
        ColumnId type = new ColumnId(DB + "t01.type");
        // t01 = a1 marked type '1' UNION a2 marked type '2'; p1 = select from t01 where type = '1'
        AssetDataColl t01Coll = AssetDataCollBaseMockUtils.unionDataColl(Arrays.asList(
                AssetDataCollBaseMockUtils.projectAndMark(t01, a1, type, "1"),
                AssetDataCollBaseMockUtils.projectAndMark(t01, a2, type, "2")));
        // p1 selects rows from t01 where type EQ "1" and projects them into p1.
        AssetDataColl p1Coll = AssetDataCollBaseMockUtils.selectAndProject(new TableId(DB + "p1"), t01, type,
                SelectionConditionType.EQ, "1");
        // splice t01's tree in place of the t01 constant, as DataOpCollSplicer does
        SelectionDataOpColl selection = (SelectionDataOpColl) p1Coll.getDataColl().getChildren().get(0);
        // The selection's child is still the plain t01 constant; swapping in t01Coll's tree puts
        // the union directly under the selection.
        selection.modifyChild(selection.getChild(), t01Coll.getDataColl());

        AssetActionDataColl action = new AssetActionDataColl();
        // The expression must be set on the action before the ALU runs it.
        action.jointExpression(p1Coll.getDataColl());
        dataOpCollAlu.action(action);

        // After sorting, the root of the result is the union and no longer the selection.
        assertTrue(action.getSortActionResult() instanceof UnionDataOpColl);
        // Only a1 stays related, because a2 is marked '2' and fails type = '1'.
        assertEquals(List.of(a1), action.getRelationAssets());
        assertEquals(RelationDecideResultType.HAVE_RELATION, decide(action, a1));
        // The a2 branch was dropped, so the decider finds no relation for it.
        assertEquals(RelationDecideResultType.NO_RELATION, decide(action, a2));
    }

    @Test
    void intersectionSinksIntoUnionAndDropsCrossDomainParts() {
        TableId salesOrder = new TableId("database.dw.dwsdata.public.sales_order_d");
        TableId riskScore = new TableId("database.dw.dwsdata.public.risk_score_d");
        TableId salesRefund = new TableId("database.dw.dwsdata.public.sales_refund_d");
        UnionDataOpColl union = new UnionDataOpColl();
        union.addChildren(Arrays.asList(new ConstDataOpColl(riskScore), new ConstDataOpColl(salesRefund)));
        // This projection carries no mark, so neither union branch can be told apart by a
        // condition.
        ProjectionDataOpColl unmarked = new ProjectionDataOpColl();
        unmarked.addChild(union);
        IntersectionDataOpColl intersection = new IntersectionDataOpColl();
        // The tree is sales_order intersected with the projection over the union of risk_score and
        // sales_refund.
        intersection.addChildren(Arrays.asList(new ConstDataOpColl(salesOrder), unmarked));

        AssetActionDataColl action = new AssetActionDataColl();
        action.jointExpression(intersection);
        dataOpCollAlu.action(action);

        // Unlike the first test, this checks the unsorted result, whose root stays an
        // intersection.
        assertTrue(action.getActionResult() instanceof IntersectionDataOpColl);
        // A set is used so the order of the related assets does not matter.
        Set<AssetId> assets = action.getRelationAssets().stream().collect(Collectors.toSet());
        // risk_score is gone, while sales_refund survives next to sales_order.
        assertEquals(Set.of(salesOrder, salesRefund), assets);
    }

    /**
     * Checks whether the ALU's action relates to one table by pairing it with a follow action that
     * holds only that table.
     */
    private static RelationDecideResultType decide(AssetActionDataColl action, TableId follow) {
        AssetActionDataColl followAction = new AssetActionDataColl();
        ConstDataOpColl constant = new ConstDataOpColl(follow);
        followAction.jointExpression(constant);
        // The ALU never runs on the follow action, so its result is set by hand to the same
        // constant as its expression.
        followAction.setActionResult(constant);
        AssetRelationDecideDataColl decide = new AssetRelationDecideDataColl();
        // The action under test comes first in the list and the follow action second.
        decide.setActionDataCollList(Arrays.asList(action, followAction));
        decide.decide();
        // The result is read only after decide() has run.
        return decide.getResult();
    }
}
