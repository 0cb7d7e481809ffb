/*
 * Removes a selection that has no conditions but has children. when recognises such a selection,
 * and then has the parent put the selection's child in its place and returns that child.
 */
package com.rallavex.bigmeta.biz.datacoll.alu;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.DataOpCollActionRuleType;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionDataOpColl;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

/**
 * 无条件 直接删除
 *
 */
@Component
public class SelectConditionNullActionRule implements DataOpCollActionRule {

    @Override
    public boolean when(BaseDataColl dataColl) {
        if (dataColl instanceof SelectionDataOpColl) {
            SelectionDataOpColl selectionDataOpColl = (SelectionDataOpColl) dataColl;
            // The child check keeps then from promoting a missing child, so a selection with
            // neither conditions nor children is left as is.
            if (CollectionUtils.isEmpty(selectionDataOpColl.getConditions()) && CollectionUtils.isNotEmpty(selectionDataOpColl.getChildren())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BaseDataColl then(BaseDataColl dataColl) {
        SelectionDataOpColl selectionDataOpColl = (SelectionDataOpColl) dataColl;
        // The returned child is the node now at the selection's former position in the parent.
        dataColl.getParent().modifyChild(dataColl, selectionDataOpColl.getChild());
        return selectionDataOpColl.getChild();
    }

    @Override
    public DataOpCollActionRuleType getType() {
        return DataOpCollActionRuleType.SELECT_NOT_CONDITION;
    }
}
