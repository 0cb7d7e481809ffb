/*
 * One ORDER BY entry: a sort key expression plus an ordering of ASCENDING, DESCENDING or NONE.
 * OrderBy skips entries whose key is null when it collects lineage.
 */
package com.rallavex.bigmeta.parse.ast.selectClause;

import com.rallavex.bigmeta.parse.ast.BaseNode;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;

import lombok.Getter;

@Getter
public class SortItem extends BaseNode {

    /**
     * 排序字段表达式
     */
    private final BaseExpression sortKey;

    /**
     * 排序关键词(ASC, DESC, NONE)
     */
    private final Ordering ordering;

    public SortItem(NodePosition nodePosition,
                    BaseExpression sortKey,
                    Ordering ordering) {
        super(nodePosition);
        this.sortKey = sortKey;
        this.ordering = ordering;
    }

    public enum Ordering
    {
        ASCENDING,
        DESCENDING,
        NONE
    }

}
