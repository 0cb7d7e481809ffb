/*
 * Folds the children of a union scope into a left-nested chain of binary UnionDataOpColl nodes,
 * resolving each child recursively through ScopeVisitorFactory. The first child must resolve,
 * while later children that resolve to null are dropped.
 */
package com.rallavex.bigmeta.biz.datacoll.visitor.scope;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.UnionDataOpColl;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.UnionScope;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnionScopeVisitor implements BaseScopeVisitor {

    private static final Logger log = LoggerFactory.getLogger(UnionScopeVisitor.class);

    private final ScopeVisitorFactory scopeVisitorFactory;

    public UnionScopeVisitor(ScopeVisitorFactory scopeVisitorFactory) {
        this.scopeVisitorFactory = scopeVisitorFactory;
    }

    private static final int MIN_CHILDREN_SIZE = 2;

    @Override
    public BaseDataColl accept(BaseScope scope, ScopeVisitorContext context) {
        if (!(scope instanceof UnionScope) || null == context) {
            return null;
        }

        UnionScope unionScope = (UnionScope) scope;
        List<BaseScope> childScope = unionScope.getChildren();
        // At least MIN_CHILDREN_SIZE children are required, so a one-child union returns null.
        if (CollectionUtils.isEmpty(childScope) || childScope.size() < MIN_CHILDREN_SIZE) {
            log.warn("child scope is less than 2");
            return null;
        }

        // The first child seeds the chain, so failing to resolve it fails the whole union, even if
        // every other child resolves.
        BaseDataColl firstDataColl = scopeVisitorFactory.accept(childScope.get(0), context);
        if (null == firstDataColl) {
            log.warn("firstDataColl is null");
            return null;
        }

        for (int i = 1; i < childScope.size(); i++) {
            BaseDataColl dataColl = scopeVisitorFactory.accept(childScope.get(i), context);
            if (null != dataColl) {
                // Children A, B, C give Union(Union(A, B), C); if B is null the result is Union(A,
                // C), and if every later child is null the first collection is returned without
                // any union around it.
                firstDataColl = new UnionDataOpColl(Lists.newArrayList(firstDataColl, dataColl));
            }
        }

        return firstDataColl;
    }

    @Override
    public String acceptKey() {
        return UnionScope.class.getName();
    }
}
