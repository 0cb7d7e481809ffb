/*
 * Unwraps any selection that has conditions. when accepts a SelectionDataOpColl with a non-empty
 * condition list, and then has the parent replace it with its child and returns that child. Its
 * trigger overlaps ProjectAndSelectActionRule's, which also takes selections with conditions but
 * only over marked projections. Applied first, this rule drops the conditions without comparing
 * them to marks.
 */
package com.rallavex.bigmeta.biz.datacoll.alu;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.DataOpCollActionRuleType;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionDataOpColl;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class SelectStandardActionRule implements DataOpCollActionRule {

    @Override
    public boolean when(BaseDataColl dataColl) {
        if (dataColl instanceof SelectionDataOpColl) {
            SelectionDataOpColl selectionDataOpColl = (SelectionDataOpColl) dataColl;
            if (CollectionUtils.isNotEmpty(selectionDataOpColl.getConditions())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BaseDataColl then(BaseDataColl dataColl) {
        SelectionDataOpColl selectionDataOpColl = (SelectionDataOpColl) dataColl;
        dataColl.getParent().modifyChild(selectionDataOpColl, selectionDataOpColl.getChild());
        return selectionDataOpColl.getChild();
    }

    @Override
    public DataOpCollActionRuleType getType() {
        return DataOpCollActionRuleType.SELECT_STANDARD;
    }
}
