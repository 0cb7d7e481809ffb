/*
 * Resolves a selection that sits directly on a marked projection. If some selection condition
 * shares a column id and at least one value with one of the projection's marks, both the selection
 * and the projection are dropped and the projection's child takes the selection's place. Otherwise
 * the selection is replaced by a new NullDataOpColl. when fires only for a selection that has
 * conditions and whose child is a projection with marks. then does the rewrite through the parent
 * and returns the node now in that position.
 */
package com.rallavex.bigmeta.biz.datacoll.alu;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.DataOpCollActionRuleType;
import com.rallavex.bigmeta.datacoll.dataopcoll.NullDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ProjectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ProjectionMark;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionCondition;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionDataOpColl;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class ProjectAndSelectActionRule implements DataOpCollActionRule {

    @Override
    public boolean when(BaseDataColl dataColl) {
        if (dataColl instanceof SelectionDataOpColl) {
            SelectionDataOpColl selectionDataOpColl = (SelectionDataOpColl) dataColl;
            // With no conditions there is nothing to match against the marks, so the rule does not
            // fire.
            if (CollectionUtils.isEmpty(selectionDataOpColl.getConditions())) {
                return false;
            }
            if (selectionDataOpColl.getChild() instanceof ProjectionDataOpColl) {
                ProjectionDataOpColl projectionDataOpColl = (ProjectionDataOpColl) selectionDataOpColl.getChild();
                if (CollectionUtils.isEmpty(projectionDataOpColl.getMarks())) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public BaseDataColl then(BaseDataColl dataColl) {
        SelectionDataOpColl selectionDataOpColl = (SelectionDataOpColl) dataColl;
        List<SelectionCondition> selectionConditions = selectionDataOpColl.getConditions();
        ProjectionDataOpColl projectionDataOpColl = (ProjectionDataOpColl) selectionDataOpColl.getChild();
        List<ProjectionMark> marks = projectionDataOpColl.getMarks();
        // For example, condition col1 [a] over a projection marked col1 [a, c] matches, so the
        // projection's child replaces the selection. Condition col1 [x] does not match and takes
        // the else branch.
        if (compare(selectionConditions, marks)) {
            dataColl.getParent().modifyChild(dataColl, projectionDataOpColl.getChild());
            return projectionDataOpColl.getChild();
        } else {
            // With no overlap, the selection and everything under it give way to a fresh
            // NullDataOpColl, which UnionAndNullActionRule can later strip out of a union.
            BaseDataColl newDataColl = new NullDataOpColl();
            dataColl.getParent().modifyChild(dataColl, newDataColl);
            return newDataColl;
        }
    }

    @Override
    public DataOpCollActionRuleType getType() {
        return DataOpCollActionRuleType.PROJECT_AND_SELECT;
    }

    /**
     * True when a condition has the same column id as some mark and shares at least one value with
     * it; e.g. condition col1 [a, b] against mark col1 [b] matches.
     */
    private boolean compare(List<SelectionCondition> selectionConditions, List<ProjectionMark> marks) {
        if (CollectionUtils.isEmpty(selectionConditions) || CollectionUtils.isEmpty(marks)) {
            return false;
        }
        // every mark is compared until one matches
        for (ProjectionMark mark : marks) {
            if (selectionConditions.stream().anyMatch(condition -> {
                if (StringUtils.equals(condition.getColumnId().getId(), mark.getColumnId().getId())) {
                    List<String> conditionValues = condition.getValues();
                    List<String> markValues = mark.getValues();
                    return conditionValues.stream().anyMatch(item -> markValues.contains(item));
                }
                return false;
            })) {
                return true;
            }
        }

        return false;
    }
}
