/*
 * Gives expression visitors the one scope lookup they use, passing table-guid to full-guid
 * resolution on to the wrapped ScopeVisitorContext.
 */
package com.rallavex.bigmeta.biz.datacoll.visitor.expression;

import com.rallavex.bigmeta.biz.datacoll.visitor.scope.ScopeVisitorContext;

public class ExpressionVisitorContext {

    private final ScopeVisitorContext scopeContext;

    public ExpressionVisitorContext(ScopeVisitorContext scopeContext) {
        this.scopeContext = scopeContext;
    }

    public String getTableFullGuid(String tableGuid) {
        return scopeContext.getTableFullGuid(tableGuid);
    }

}
