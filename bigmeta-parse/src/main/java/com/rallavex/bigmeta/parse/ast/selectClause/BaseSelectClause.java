/*
 * Base node for a SQL clause built around one expression. Calling fillInByChild with the scope the
 * clause reads from stores the lineage that the expression's genOriginThenSet returns. Until that
 * call expressionOrigin stays null, and getExpressionOrigin returns null.
 */
package com.rallavex.bigmeta.parse.ast.selectClause;

import com.rallavex.bigmeta.parse.ast.BaseNode;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;

import java.util.Objects;

public class BaseSelectClause extends BaseNode {

    /**
     * 子句表达式
     */
    private BaseExpression expression;

    /**
     * 子句表达式字段的血缘(lineage)，原始关联集合、别名关联集合以及字段表达式的其他信息
     */
    protected ExpressionOrigin expressionOrigin;

    /**
     * Leaves expression null. GroupBy and OrderBy are built this way and override fillInByChild to
     * gather lineage from their own item lists.
     */
    public BaseSelectClause(NodePosition nodePosition) {
        super(nodePosition);
    }

    public BaseSelectClause(NodePosition nodePosition, BaseExpression expression) {
        super(nodePosition);
        this.expression = expression;
    }

    /**
     * A null expression, as JoinUsing passes, skips the call and leaves expressionOrigin null
     * rather than an empty origin.
     */
    public void fillInByChild(BaseScope childScope) {
        if (Objects.nonNull(expression)) {
            this.expressionOrigin = expression.genOriginThenSet(childScope);
        }
    }

    public BaseExpression getExpression() {
        return expression;
    }

    public ExpressionOrigin getExpressionOrigin() {
        return expressionOrigin;
    }
}
