/*
 * Splicing rule that widens projection marks as an upstream asset's tree is grafted in. It finds
 * each projection node that carries marks anywhere in the incoming tree. Every mark is kept,
 * followed by copies on the columns that the column-lineage service lists as direct downstream of
 * the marked column and that belong to the destination asset. The constant being replaced is not
 * consulted; only the incoming tree and the destination asset's id are used.
 */
package com.rallavex.bigmeta.biz.datacoll.splicer;

import com.rallavex.bigmeta.atlas.service.ColumnAtlasReadService;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.common.AssetConverterUtils;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.DataOpCollJointRuleType;
import com.rallavex.bigmeta.datacoll.asset.AssetDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ConstDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ProjectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ProjectionMark;
import com.rallavex.bigmeta.lineage.column.ColumnId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class ProjectJointRule implements DataOpCollJointRule {

    @Resource
    private ColumnAtlasReadService columnAtlasReadService;

    @Override
    public void joint(AssetDataColl dstAssetDataColl, ConstDataOpColl constDataOpColl, AssetDataColl followAssetDataColl) {
        // 待拼接树中是否有投影操作，有的话进行扩散
        List<ProjectionDataOpColl> projectionDataOpCollList = getChildrenProjections(followAssetDataColl);
        // Without marked projections the incoming tree needs no change; getChildrenProjections
        // returns a list, never null.
        if (CollectionUtils.isEmpty(projectionDataOpCollList)) {
            return;
        }

        for (ProjectionDataOpColl projectionDataOpColl : projectionDataOpCollList) {
            // The node's mark list is replaced by the widened list rather than edited.
            projectionDataOpColl.setMarks(diffuseMarks(projectionDataOpColl.getMarks(), dstAssetDataColl));
        }

    }

    /**
     * Worked example: a mark on T.c with values [v], lineage from T.c to D.d and E.e, and
     * destination asset D give [T.c=[v], D.d=[v]]. Originals stay in input order, each followed by
     * its derived marks. Empty or null input gives an empty list.
     */
    public List<ProjectionMark> diffuseMarks(List<ProjectionMark> projectionMarks, AssetDataColl dstAssetDataColl) {
        if (CollectionUtils.isEmpty(projectionMarks)) {
            return new ArrayList<>();
        }

        List<ProjectionMark> markResult = new ArrayList<>();

        // A set collapses repeated columns so that one lineage query covers all marks; the tenant
        // comes from the current session.
        Set<String> columnIds = projectionMarks.stream().map(item -> item.getColumnId().getId()).collect(Collectors.toSet());
        Map<String, Set<String>> column2DownstreamColumns = columnAtlasReadService.traverseDirectColumnRelation(
                SessionUtil.getTenantId(), columnIds, DirectionEnum.OUTPUT);

        for (ProjectionMark projectionMark : projectionMarks) {
            markResult.add(projectionMark);

            Set<String> nextColumnIds = column2DownstreamColumns.get(projectionMark.getColumnId().getId());
            // A marked column with no downstream column keeps only its own mark.
            if (CollectionUtils.isEmpty(nextColumnIds)) {
                continue;
            }
            // Keeps only downstream columns whose table id, derived from the column id, equals the
            // destination asset id.
            nextColumnIds = nextColumnIds.stream().filter(columnId -> {
                String tableId = AssetConverterUtils.columnGuidToTableGuid(columnId);
                return StringUtils.equals(tableId, dstAssetDataColl.getAssetId().getId());
            }).collect(Collectors.toSet());

            // Lineage may point only to other tables, which leaves nothing to add.
            if (CollectionUtils.isEmpty(nextColumnIds)) {
                continue;
            }

            // Derived marks set only the column id and the source mark's values.
            markResult.addAll(nextColumnIds.stream().map(item -> {
                ProjectionMark mark = new ProjectionMark();
                mark.setColumnId(new ColumnId(item));
                mark.setValues(projectionMark.getValues());
                return mark;
            }).collect(Collectors.toList()));
        }

        return markResult;
    }

    /**
     * Breadth-first over the whole incoming tree, descending through projections as well, so
     * nested projections are all found. Projections with empty marks are skipped.
     */
    public List<ProjectionDataOpColl> getChildrenProjections(AssetDataColl followAssetDataColl) {
        List<ProjectionDataOpColl> projectionDataOpCollList = new ArrayList<>();

        List<BaseDataColl> dataCollList = new ArrayList<>();
        dataCollList.add(followAssetDataColl.getDataColl());
        while (!dataCollList.isEmpty()) {
            List<BaseDataColl> temp = new ArrayList<>();
            for (BaseDataColl dataColl : dataCollList) {
                if (dataColl instanceof ProjectionDataOpColl) {
                    ProjectionDataOpColl projectionDataOpColl = (ProjectionDataOpColl) dataColl;
                    if (CollectionUtils.isNotEmpty(projectionDataOpColl.getMarks())) {
                        projectionDataOpCollList.add(projectionDataOpColl);
                    }
                }
                if (CollectionUtils.isEmpty(dataColl.getChildren())) {
                    continue;
                }
                temp.addAll(dataColl.getChildren());
            }
            dataCollList = temp;
        }
        return projectionDataOpCollList;
    }

    @Override
    public DataOpCollJointRuleType getType() {
        // The splicer shown does not read this type; it runs each rule unconditionally.
        return DataOpCollJointRuleType.PROJECTION;
    }
}
