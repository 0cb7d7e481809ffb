/*
 * Splicing rule that carries filter conditions upstream as a constant leaf is replaced. It climbs
 * from the constant to find ancestor selection nodes that have a condition on a column of that
 * constant's asset. For each match, it asks the column-lineage service for the direct input
 * columns of every condition. It then appends copies of the conditions on columns of tables that
 * the incoming tree itself reads from. Originals are kept and copies appended, so a later pass can
 * match the same selection against the deeper asset's constant.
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
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionCondition;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionDataOpColl;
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
public class SelectJointRule implements DataOpCollJointRule {

    @Resource
    private ColumnAtlasReadService columnAtlasReadService;

    @Override
    public void joint(AssetDataColl dstAssetDataColl, ConstDataOpColl constDataOpColl, AssetDataColl followAssetDataColl) {
        // 已拼接树，是否有选择操作作用于被拼接子树
        List<SelectionDataOpColl> selectionDataOpCollList = getParentSelections(constDataOpColl);
        // No matching ancestor selection means no filter reaches this constant.
        if (CollectionUtils.isEmpty(selectionDataOpCollList)) {
            return;
        }

        for (SelectionDataOpColl selectionDataOpColl : selectionDataOpCollList) {
            // Each matching selection is traced against the same incoming asset, and its condition
            // list is replaced.
            List<SelectionCondition> conditions = traceCondition(selectionDataOpColl.getConditions(), followAssetDataColl);
            selectionDataOpColl.setConditions(conditions);
        }
    }

    /**
     * 获取当前节点父层的所有选择节点
     *
     * @param constDataOpColl 常量数据采集
     * @return 所有父层的选择节点
     */
    public List<SelectionDataOpColl> getParentSelections(ConstDataOpColl constDataOpColl) {
        // Walks up to the root, nearest ancestor first; the constant itself is never tested, only
        // its ancestors.
        List<SelectionDataOpColl> selectionDataOpCollList = new ArrayList<>();

        BaseDataColl temp = constDataOpColl;
        while (temp.getParent() != null) {
            if (temp.getParent() instanceof SelectionDataOpColl) {
                SelectionDataOpColl selectionDataOpColl = (SelectionDataOpColl) temp.getParent();
                // 选择是否是作用于当前合流出来常量
                boolean isConst = selectionDataOpColl.getConditions().stream().anyMatch(item ->
                        StringUtils.equals(AssetConverterUtils.columnGuidToTableGuid(item.getColumnId().getId()),
                                constDataOpColl.getAssetId().getId()));
                // 选择作用于当前常量
                if (isConst) {
                    // A selection matches when any condition's column, mapped to its table id,
                    // equals the constant's asset id; for example, a condition on T.a matches a
                    // constant for T.
                    selectionDataOpCollList.add((SelectionDataOpColl) temp.getParent());
                }
            }
            temp = temp.getParent();
        }

        return selectionDataOpCollList;
    }

    /**
     * Worked example: condition T.a = 1 with type t, lineage inputs S.x and R.y, and an incoming
     * tree whose constants are only S give [T.a, S.x], where S.x copies type t and the values.
     * Empty or null conditions give an empty list.
     */
    private List<SelectionCondition> traceCondition(List<SelectionCondition> conditions, AssetDataColl followAssetDataColl) {
        if (CollectionUtils.isEmpty(conditions)) {
            return new ArrayList<>();
        }

        // Upstream tables are the assets of the incoming tree's constants, which form its next
        // layer of leaves.
        List<SelectionCondition> conditionResult = new ArrayList<>();
        // 待拼接资产的上游tableIds
        Set<String> upstreamTableIds = followAssetDataColl.getConstDataOpCollList().stream()
                .map(item -> item.getAssetId().getId()).collect(Collectors.toSet());

        // One INPUT-direction lineage lookup covers all condition columns for the session tenant;
        // the ids go as a list, so repeats are not collapsed.
        Map<String, Set<String>> column2UpstreamColumns = columnAtlasReadService.traverseDirectColumnRelation(
                SessionUtil.getTenantId(), conditions.stream().map(item -> item.getColumnId().getId()).collect(Collectors.toList()),
                DirectionEnum.INPUT);

        // 向上溯源，将溯源得到的字段筛选条件追加到原条件之后
        for (SelectionCondition condition : conditions) {
            conditionResult.add(condition);
            Set<String> upstreamColumnId = column2UpstreamColumns.get(condition.getColumnId().getId());
            // A column with no input lineage keeps only its own condition.
            if (CollectionUtils.isEmpty(upstreamColumnId)) {
                continue;
            }

            // 过滤掉与上游表无关的columnId
            upstreamColumnId = upstreamColumnId.stream().filter(columnId -> {
                String tableId = AssetConverterUtils.columnGuidToTableGuid(columnId);
                return upstreamTableIds.contains(tableId);
            }).collect(Collectors.toSet());
            if (CollectionUtils.isEmpty(upstreamColumnId)) {
                continue;
            }

            // Copies take the column, type and values, while originals stay in place so later
            // passes still match them.
            conditionResult.addAll(upstreamColumnId.stream().map(item -> {
                SelectionCondition selectionCondition = new SelectionCondition();
                selectionCondition.setColumnId(new ColumnId(item));
                selectionCondition.setType(condition.getType());
                selectionCondition.setValues(condition.getValues());
                return selectionCondition;
            }).collect(Collectors.toList()));
        }
        return conditionResult;
    }

    @Override
    public DataOpCollJointRuleType getType() {
        // Reported type only; the splicer shown runs every rule regardless of it.
        return DataOpCollJointRuleType.SELECTION;
    }
}
