/*
 * Builds small in-memory AssetDataColl trees for tests and scenes. Each factory creates an asset
 * keyed by a target TableId and attaches an operator tree made of projection, selection, constant,
 * null or union nodes. Source-table leaves are wrapped in ConstDataOpColl. The union helper reuses
 * the operator trees of assets already built, so callers build single-source assets first and then
 * combine them. No state is kept between calls.
 */
package com.rallavex.bigmeta.biz.datacoll.utils;

import com.rallavex.bigmeta.datacoll.asset.AssetDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ConstDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.NullDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ProjectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ProjectionMark;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionCondition;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionConditionType;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.UnionDataOpColl;
import com.rallavex.bigmeta.lineage.column.ColumnId;
import com.rallavex.bigmeta.lineage.table.TableId;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Mock工具类
 *
 */
public final class AssetDataCollBaseMockUtils {

    /**
     * A source table with no upstream data gets a NullDataOpColl as its operator tree.
     */
    public static AssetDataColl odsTable(TableId odsTable) {
        AssetDataColl assetDataColl = new AssetDataColl();
        assetDataColl.setAssetId(odsTable);
        assetDataColl.setDataColl(new NullDataOpColl());
        return assetDataColl;
    }

    /**
     * Models tablex being filled by a plain projection over all rows of tabley, with no marks or
     * conditions.
     */
    public static AssetDataColl project(TableId tablex, TableId tabley) {
        AssetDataColl assetDataColl = new AssetDataColl();
        assetDataColl.setAssetId(tablex);
        ProjectionDataOpColl projectionDataOpColl = new ProjectionDataOpColl();
        projectionDataOpColl.addChild(new ConstDataOpColl(tabley));
        assetDataColl.setDataColl(projectionDataOpColl);
        return assetDataColl;
    }

    /**
     * Like project, but the projection carries one mark saying that column columnAbyTableX of
     * tablex takes the single value constant. For example, column type is set to "1" for rows
     * coming from tabley.
     */
    public static AssetDataColl projectAndMark(TableId tablex, TableId tabley, ColumnId columnAbyTableX,
                                               String constant) {
        ProjectionDataOpColl projectionDataOpColl = new ProjectionDataOpColl();
        projectionDataOpColl.addChild(new ConstDataOpColl(tabley));
        ProjectionMark projectionMark = new ProjectionMark();
        projectionMark.setColumnId(columnAbyTableX);
        projectionMark.setValues(Arrays.asList(constant));
        projectionDataOpColl.setMarks(Arrays.asList(projectionMark));
        AssetDataColl assetDataColl = new AssetDataColl();
        assetDataColl.setAssetId(tablex);
        assetDataColl.setDataColl(projectionDataOpColl);
        return assetDataColl;
    }

    /**
     * Builds a projection over a selection over tabley. Tablex then holds only the tabley rows
     * whose column matches the single condition of type conditionType against constant.
     */
    public static AssetDataColl selectAndProject(TableId tablex, TableId tabley, ColumnId columnAbyTableX,
                                                 SelectionConditionType conditionType, String constant) {
        SelectionDataOpColl selection = new SelectionDataOpColl();
        selection.addChild(new ConstDataOpColl(tabley));
        // add select condition
        SelectionCondition selectCondition = new SelectionCondition();
        selectCondition.setColumnId(columnAbyTableX);
        selectCondition.setType(conditionType);
        selectCondition.setValues(Arrays.asList(constant));
        selection.setConditions(Arrays.asList(selectCondition));

        ProjectionDataOpColl projectionDataOpColl = new ProjectionDataOpColl();
        projectionDataOpColl.addChild(selection);

        AssetDataColl assetDataColl = new AssetDataColl();
        assetDataColl.setAssetId(tablex);
        assetDataColl.setDataColl(projectionDataOpColl);
        return assetDataColl;
    }

    /**
     * Merges several assets into one. The union's children are the operator trees taken from each
     * input, in list order, and the input AssetDataColl wrappers are dropped.
     */
    public static AssetDataColl unionDataColl(List<AssetDataColl> assetDataCollList) {
        UnionDataOpColl unionDataOpcoll = new UnionDataOpColl();
        unionDataOpcoll.addChildren(assetDataCollList.stream().map(AssetDataColl::getDataColl)
                .collect(Collectors.toList()));
        AssetDataColl assetDataColl = new AssetDataColl();
        // The merged asset takes the target table of the first input, and the target tables of
        // later inputs are ignored. An empty list makes get(0) throw IndexOutOfBoundsException.
        assetDataColl.setAssetId(assetDataCollList.get(0).getAssetId());
        assetDataColl.setDataColl(unionDataOpcoll);
        return assetDataColl;
    }

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private AssetDataCollBaseMockUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
