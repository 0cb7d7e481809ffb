/*
 * Rule that collapses an intersection with any Null child into a single Null node.
 */
package com.rallavex.bigmeta.biz.datacoll.alu;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.DataOpCollActionRuleType;
import com.rallavex.bigmeta.datacoll.dataopcoll.IntersectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.NullDataOpColl;

import org.springframework.stereotype.Component;

/**
 * 交算子和Null集处理
 */
@Component
public class IntersectAndNullActionRule implements DataOpCollActionRule {

    /**
     * Fires only for an intersection having at least one NullDataOpColl child; any other node is
     * left alone.
     */
    @Override
    public boolean when(BaseDataColl dataColl) {
        if (dataColl instanceof IntersectionDataOpColl) {
            IntersectionDataOpColl intersectionDataOpColl = (IntersectionDataOpColl)dataColl;
            boolean flag = intersectionDataOpColl.getChildren().stream().anyMatch(child -> child instanceof NullDataOpColl);
            if (flag) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BaseDataColl then(BaseDataColl dataColl) {
        // The new Null node takes the intersection's place in its parent and is returned so the
        // walk continues from it; the intersection must have a parent.
        BaseDataColl newDataColl = new NullDataOpColl();
        dataColl.getParent().modifyChild(dataColl, newDataColl);
        return newDataColl;
    }

    @Override
    public DataOpCollActionRuleType getType() {
        return DataOpCollActionRuleType.INTERSECT_AND_NULL;
    }
}
