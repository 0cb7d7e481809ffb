/*
 * Shared placeholder scope for unsupported queries, always obtained through of(), with no position
 * and the UN_SUPPORTED_TYPE SQL type.
 */
package com.rallavex.bigmeta.parse.ast.scope;

import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.enums.SqlType;

import java.util.List;

public final class UnsupportedScope extends BaseScope {

    private static final UnsupportedScope INSTANCE = new UnsupportedScope();

    private UnsupportedScope() {
        super(null);
        sqlType = SqlType.UN_SUPPORTED_TYPE;
    }

    /**
     * Returns null without calling the visitor, so no visit method ever receives this scope.
     */
    @Override
    public <R, C> R accept(BaseScopeVisitor<R, C> visitor, C context) {
        return null;
    }

    /**
     * Throws, so attaching a child with addChild or addChildren fails here, after the child's
     * parent link and the children list were already updated.
     */
    @Override
    public void fillInHoldColumns(BaseScope... childScope) {
        throw new UnsupportedOperationException("UnsupportedScope need not do fill in hold fields");
    }

    public static UnsupportedScope of() {
        return INSTANCE;
    }

    @Override
    public List<BaseExpression> collectExpressions() {
        return null;
    }
}
