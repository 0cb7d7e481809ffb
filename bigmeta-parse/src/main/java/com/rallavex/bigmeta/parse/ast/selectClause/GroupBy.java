/*
 * GROUP BY clause node that keeps each grouping expression as a separate item. Filling it in
 * against the FROM scope merges the lineage of all items into the inherited expressionOrigin.
 * hasRollup is only set from outside through its setter and is not read here.
 */
package com.rallavex.bigmeta.parse.ast.selectClause;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.util.ExpressionOriginUtils;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import org.apache.commons.collections4.CollectionUtils;

/**
 * group by 子句
 */
@Getter
public class GroupBy extends BaseSelectClause {

    /**
     * group by 子句每一项
     */
    private final List<BaseExpression> groupItems;

    /**
     * groupItems 节点中存在 rollup 表达式
     */
    @Setter
    private boolean hasRollup;

    public GroupBy(NodePosition nodePosition, List<BaseExpression> groupItems) {
        super(nodePosition);
        this.groupItems = groupItems;
    }

    /**
     * Calls genOriginThenSet on each item in list order, then ExpressionOriginUtils.mergeOrigin
     * combines the results. A null or empty list leaves expressionOrigin null. Items are not
     * null-checked, so every element must be non-null.
     */
    @Override
    public void fillInByChild(BaseScope fromScope) {
        if (CollectionUtils.isNotEmpty(groupItems)) {
            this.expressionOrigin = ExpressionOriginUtils.mergeOrigin(groupItems.stream()
                    .map(x -> x.genOriginThenSet(fromScope))
                    .collect(Collectors.toList()));
        }
    }

}
