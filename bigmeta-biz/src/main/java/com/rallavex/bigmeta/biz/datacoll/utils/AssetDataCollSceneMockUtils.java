/*
 * Assembles one fixed lineage scene from the base mock builders. Two source tables, a1 and a2,
 * feed t01, each tagging its rows with a distinct type value. p1 then reads back only the t01 rows
 * of type "1".
 */
package com.rallavex.bigmeta.biz.datacoll.utils;

import com.rallavex.bigmeta.datacoll.asset.AssetDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionConditionType;
import com.rallavex.bigmeta.lineage.column.ColumnId;
import com.rallavex.bigmeta.lineage.table.TableId;

import java.util.Arrays;
import java.util.List;

public final class AssetDataCollSceneMockUtils {

    public static List<AssetDataColl> scene1() {
        AssetDataColl ods1 = AssetDataCollBaseMockUtils.odsTable(new TableId("database.gsc.gsc.affect.a1"));
        AssetDataColl ods2 = AssetDataCollBaseMockUtils.odsTable(new TableId("database.gsc.gsc.affect.a2"));
        AssetDataColl sql1 = AssetDataCollBaseMockUtils.projectAndMark(new TableId("database.gsc.gsc.affect.t01"),
                new TableId("database.gsc.gsc.affect.a1"), new ColumnId("database.gsc.gsc.affect.t01.type"), "1");
        AssetDataColl sql2 = AssetDataCollBaseMockUtils.projectAndMark(new TableId("database.gsc.gsc.affect.t01"),
                new TableId("database.gsc.gsc.affect.a2"), new ColumnId("database.gsc.gsc.affect.t01.type"), "2");
        // sql1 and sql2 both target t01, so they are merged into a single asset. Its union holds
        // both projections, and its id is t01, taken from sql1.
        AssetDataColl sql1AndSql2 = AssetDataCollBaseMockUtils.unionDataColl(Arrays.asList(sql1, sql2));
        AssetDataColl sql3 = AssetDataCollBaseMockUtils.selectAndProject(new TableId("database.gsc.gsc.affect.p1"),
                new TableId("database.gsc.gsc.affect.t01"), new ColumnId("database.gsc.gsc.affect.t01.type"),
                SelectionConditionType.EQ, "1");
        // The returned list has four assets in this order: the two sources, the t01 union and p1.
        return Arrays.asList(ods1, ods2, sql1AndSql2, sql3);
    }

    private AssetDataCollSceneMockUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
