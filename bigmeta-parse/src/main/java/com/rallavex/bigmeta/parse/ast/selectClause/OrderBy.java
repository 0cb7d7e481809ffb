/*
 * ORDER BY clause node holding its sort items. Filling it in against a scope merges the lineage of
 * every non-null sort key into the inherited expressionOrigin.
 */
package com.rallavex.bigmeta.parse.ast.selectClause;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.util.ExpressionOriginUtils;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Getter;
import org.apache.commons.collections4.CollectionUtils;

@Getter
public class OrderBy extends BaseSelectClause {
    /**
     * order by 子句每一项
     */
    private final List<SortItem> sortItems;

    public OrderBy(NodePosition nodePosition, List<SortItem> sortItems) {
        super(nodePosition);
        this.sortItems = sortItems;
    }

    /**
     * Items whose sort key is null are dropped before genOriginThenSet. For example, three items
     * with one null key merge two origins. A null or empty list leaves expressionOrigin null.
     */
    @Override
    public void fillInByChild(BaseScope fromScope) {
        if (CollectionUtils.isNotEmpty(sortItems)) {
            this.expressionOrigin = ExpressionOriginUtils.mergeOrigin(
                    sortItems.stream()
                            .filter(sortItem -> Objects.nonNull(sortItem.getSortKey()))
                            .map(sortItem -> sortItem.getSortKey().genOriginThenSet(fromScope))
                            .collect(Collectors.toList()));
        }
    }

}
