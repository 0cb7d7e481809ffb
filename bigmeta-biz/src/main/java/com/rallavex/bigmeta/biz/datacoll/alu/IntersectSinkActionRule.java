package com.rallavex.bigmeta.biz.datacoll.alu;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.DataOpCollActionRuleType;
import com.rallavex.bigmeta.datacoll.dataopcoll.IntersectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.NullDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.UnionDataOpColl;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * 交集下沉通过union
 *
 */
@Component
public class IntersectSinkActionRule implements DataOpCollActionRule {

    /**
     * Fires for an intersection that holds at least one union child and at least one child that is
     * neither a union nor a NullDataOpColl.
     */
    @Override
    public boolean when(BaseDataColl dataColl) {
        if (dataColl instanceof IntersectionDataOpColl) {
            IntersectionDataOpColl intersectionDataOpColl = (IntersectionDataOpColl) dataColl;
            return intersectionDataOpColl.getChildren().stream().anyMatch(child -> child instanceof UnionDataOpColl) &&
                    intersectionDataOpColl.getChildren().stream().anyMatch(child -> !(child instanceof NullDataOpColl)
                            && !(child instanceof UnionDataOpColl));
        }
        return false;
    }

    /**
     * 下沉
     * Intersection(Sub, Union(Sub1, Sub2...))
     * --->
     * union(Intersection(Sub, Sub1),Intersection(Sub, Sub2))
     */
    @Override
    public BaseDataColl then(BaseDataColl dataColl) {
        IntersectionDataOpColl intersectionDataOpColl = (IntersectionDataOpColl) dataColl;
        List<UnionDataOpColl> unionDataOpCollList = intersectionDataOpColl.getChildren().stream()
                .filter(child -> child instanceof UnionDataOpColl)
                .map(child -> ((UnionDataOpColl) child))
                .collect(Collectors.toList());
        // Only a single union child can be distributed; more than one raises a system error.
        if (unionDataOpCollList.size() > 1) {
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR, new Object[]{"交集子算子存在超过2个情况"});
        }
        // The copy keeps the original union branches, because the original union node is emptied
        // below and reused as the new root.
        UnionDataOpColl unionDataOpColl = (UnionDataOpColl) unionDataOpCollList.get(0).deepCopy();
        // Once the union is removed, all remaining children are the sides that get paired with
        // every union branch.
        intersectionDataOpColl.deleteChild(unionDataOpCollList.get(0));
        List<BaseDataColl> intersectionDataOpCollList = unionDataOpColl.getChildren().stream().map(unionChild -> {
            BaseDataColl newIntersectionDataOpColl = new IntersectionDataOpColl();
            // Each new intersection gets its own copy of every side; e.g. side S and
            // Union(A, B) give Intersection(S, A) and Intersection(S, B).
            for (BaseDataColl side : intersectionDataOpColl.getChildren()) {
                newIntersectionDataOpColl.addChild(side.deepCopy());
            }
            newIntersectionDataOpColl.addChild(unionChild);
            return newIntersectionDataOpColl;
        }).collect(Collectors.toList());
        // The original union node is reused: its branches are replaced by the new intersections,
        // and it takes the intersection's place under the parent.
        unionDataOpCollList.get(0).removeChildren();
        unionDataOpCollList.get(0).addChildren(intersectionDataOpCollList);
        intersectionDataOpColl.getParent().modifyChild(intersectionDataOpColl, unionDataOpCollList.get(0));
        return unionDataOpCollList.get(0);
    }

    @Override
    public DataOpCollActionRuleType getType() {
        return DataOpCollActionRuleType.INTERSECT_SINK;
    }
}
