/*
 * Join clause node that pairs a join type with its ON condition. The inherited fillInByChild fills
 * in the condition's lineage.
 */
package com.rallavex.bigmeta.parse.ast.selectClause;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.enums.JoinType;

import lombok.Getter;

@Getter
public class JoinOn extends BaseSelectClause {

    private final JoinType joinType;

    public JoinOn(NodePosition nodePosition, JoinType joinType, BaseExpression expression) {
        super(nodePosition, expression);
        this.joinType = joinType;
    }

}
