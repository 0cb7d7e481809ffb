/*
 * Removes NullDataOpColl children from a union and then simplifies what is left. when fires for a
 * union with at least one null child. then deletes each null child. It replaces the union with a
 * new NullDataOpColl if no children remain, or with its only child if one remains, and otherwise
 * keeps the smaller union in place.
 */
package com.rallavex.bigmeta.biz.datacoll.alu;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.DataOpCollActionRuleType;
import com.rallavex.bigmeta.datacoll.dataopcoll.NullDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.UnionDataOpColl;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class UnionAndNullActionRule implements DataOpCollActionRule {

    @Override
    public boolean when(BaseDataColl dataColl) {
        if (dataColl instanceof UnionDataOpColl) {
            UnionDataOpColl unionDataOpColl = (UnionDataOpColl) dataColl;
            boolean flag = unionDataOpColl.getChildren().stream().anyMatch(child -> child instanceof NullDataOpColl);
            if (flag) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BaseDataColl then(BaseDataColl dataColl) {
        UnionDataOpColl unionDataOpColl = (UnionDataOpColl) dataColl;
        List<BaseDataColl> children = unionDataOpColl.getChildren();
        // The null children are collected into their own list first, so deleting them does not
        // change the children list while it is being streamed.
        List<BaseDataColl> nullChildren = children.stream().filter(child -> child instanceof NullDataOpColl).collect(Collectors.toList());
        nullChildren.forEach(item -> dataColl.deleteChild(item));
        // For example, Union(Null, Null) becomes Null, Union(A, Null) becomes A, and Union(A, B,
        // Null) stays a union of A and B.
        if (dataColl.getChildren().size() == 0) {
            BaseDataColl newDataColl = new NullDataOpColl();
            dataColl.getParent().modifyChild(dataColl, newDataColl);
            return newDataColl;
        }
        if (dataColl.getChildren().size() == 1) {
            dataColl.getParent().modifyChild(dataColl, dataColl.getChildren().get(0));
            return dataColl.getChildren().get(0);
        }
        return dataColl;
    }

    @Override
    public DataOpCollActionRuleType getType() {
        return DataOpCollActionRuleType.UNION_AND_NULL;
    }
}
