/*
 * Rule that swaps a union or intersection with the Selection or Projection directly above it,
 * copying that parent onto each branch.
 */
package com.rallavex.bigmeta.biz.datacoll.alu;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.DataOpCollActionRuleType;
import com.rallavex.bigmeta.datacoll.dataopcoll.IntersectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ProjectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.UnionDataOpColl;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * 交/并集的Selection/Projection操作下推算子处理
 */
@Component
public class IntersectAndUnionMoveUpActionRule implements DataOpCollActionRule {

    /**
     * Matches only a union or intersection whose parent is a Selection or Projection.
     */
    @Override
    public boolean when(BaseDataColl dataColl) {
        if ((dataColl instanceof IntersectionDataOpColl)
                || (dataColl instanceof UnionDataOpColl)) {
            // 父节点是Selection或Projection时才处理
            if ((dataColl.getParent() instanceof SelectionDataOpColl) || (dataColl.getParent() instanceof ProjectionDataOpColl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For P over U(c1, c2) the tree becomes U(P'(c1), P'(c2)), where each P' is a deep copy of P
     * given one copied child. U then replaces P in P's parent, so the node needs a grandparent.
     * The returned U's new children are visited on the next level.
     */
    @Override
    public BaseDataColl then(BaseDataColl dataColl) {
        List<BaseDataColl> children = dataColl.getChildren().stream().map(child -> child.deepCopy()).collect(Collectors.toList());
        dataColl.removeChildren();
        List<BaseDataColl> childrenDataCollList = children.stream().map(child -> {
            BaseDataColl selectOrProjectDataColl = dataColl.getParent().deepCopy();
            selectOrProjectDataColl.addChild(child);
            return selectOrProjectDataColl;
        }).collect(Collectors.toList());
        dataColl.addChildren(childrenDataCollList);
        dataColl.getParent().getParent().modifyChild(dataColl.getParent(), dataColl);
        return dataColl;
    }

    @Override
    public DataOpCollActionRuleType getType() {
        return DataOpCollActionRuleType.INTERSECT_AND_UNION_MOVE_UP;
    }
}
