/*
 * Rule that removes repeated constant children of a union or intersection, then collapses the node
 * if that leaves it with one child or none.
 */
package com.rallavex.bigmeta.biz.datacoll.alu;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.DataOpCollActionRuleType;
import com.rallavex.bigmeta.datacoll.dataopcoll.ConstDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.IntersectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.NullDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.UnionDataOpColl;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

/**
 * 交/并的常量重复处理
 */
@Component
public class IntersectOrUnionAndReDoConstActionRule implements DataOpCollActionRule {

    @Override
    public boolean when(BaseDataColl dataColl) {
        // Fires only when there are at least two constant children and findDuplicates finds some
        // value more than once; non-constant children are ignored.
        if ((dataColl instanceof IntersectionDataOpColl) || (dataColl instanceof UnionDataOpColl)) {
            // 判断常量个数
            List<ConstDataOpColl> constDataOpCollList = dataColl.getChildren().stream()
                    .filter(child -> (child instanceof ConstDataOpColl))
                    .map(child -> (ConstDataOpColl)child)
                    .collect(Collectors.toList());
            // 超过1个才有重复
            if (constDataOpCollList.size() >= 2) {
                List<ConstDataOpColl> constDataOpCollDuplicates = findDuplicates(constDataOpCollList);
                if (CollectionUtils.isNotEmpty(constDataOpCollDuplicates)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each value reported as duplicated is passed once to deleteChild, e.g. constant children A, A
     * and B give duplicates [A] and a single deleteChild(A) call. The remaining children are then
     * counted: with none, a Null node replaces this one in its parent. With exactly one, that
     * child replaces it. With more, the node stays.
     */
    @Override
    public BaseDataColl then(BaseDataColl dataColl) {
        List<ConstDataOpColl> constDataOpCollList = dataColl.getChildren().stream()
                .filter(child -> (child instanceof ConstDataOpColl))
                .map(child -> (ConstDataOpColl)child)
                .collect(Collectors.toList());
            List<ConstDataOpColl> constDataOpCollDuplicates = findDuplicates(constDataOpCollList);
        if (CollectionUtils.isEmpty(constDataOpCollDuplicates)) {
            return dataColl;
        }
        constDataOpCollDuplicates.forEach(item -> dataColl.deleteChild(item));
        if (dataColl.getChildren().size() == 0) {
            BaseDataColl newDataColl = new NullDataOpColl();
            dataColl.getParent().modifyChild(dataColl, newDataColl);
            return newDataColl;
        }
        else if (dataColl.getChildren().size() == 1) {
            BaseDataColl newDataColl = dataColl.getChildren().get(0);
            dataColl.getParent().modifyChild(dataColl, dataColl.getChildren().get(0));
            return newDataColl;
        }
        return dataColl;
    }

    @Override
    public DataOpCollActionRuleType getType() {
        return DataOpCollActionRuleType.INTERSECT_OR_UNION_REDO_CONST;
    }

    /**
     * Groups by ConstDataOpColl equality and counts; values seen more than once are returned, each
     * once, in no guaranteed order because groupingBy builds a HashMap.
     */
    public static List<ConstDataOpColl> findDuplicates(List<ConstDataOpColl> list) {
        Map<ConstDataOpColl, Long> counts = list.stream()
                .collect(Collectors.groupingBy(e -> e, Collectors.counting()));
        return counts.entrySet().stream()
                .filter(entry -> entry.getValue() > 1)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }
}
