/*
 * Spring component that sends each scope node to the visitor registered for its exact class name.
 * init runs after injection and builds the registry, passing this factory into the project, join
 * and union visitors so they can recurse into child scopes through accept. The injected
 * ExpressionVisitorFactory is handed to the project and join visitors at construction time.
 */
package com.rallavex.bigmeta.biz.datacoll.visitor.scope;

import com.rallavex.bigmeta.biz.datacoll.visitor.expression.ExpressionVisitorFactory;
import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class ScopeVisitorFactory {

    @Resource
    private ExpressionVisitorFactory expressionVisitorFactory;


    /**
     * Maps a fully qualified scope class name, as returned by each visitor's acceptKey, to that
     * visitor; it is filled once in init.
     */
    private Map<String, BaseScopeVisitor> scopeVisitorMap;

    @PostConstruct
    public void init() {
        scopeVisitorMap = Maps.newHashMap();
        //ProjectScopeVisitor
        ProjectScopeVisitor projectScopeVisitor = new ProjectScopeVisitor(this, expressionVisitorFactory);
        scopeVisitorMap.put(projectScopeVisitor.acceptKey(), projectScopeVisitor);
        //ScanScopeVisitor
        ScanScopeVisitor scopeVisitor = new ScanScopeVisitor();
        scopeVisitorMap.put(scopeVisitor.acceptKey(), scopeVisitor);
        //JoinScopeVisitor
        JoinScopeVisitor joinScopeVisitor = new JoinScopeVisitor(this, expressionVisitorFactory);
        scopeVisitorMap.put(joinScopeVisitor.acceptKey(), joinScopeVisitor);
        //UnionScopeVisitor
        UnionScopeVisitor unionScopeVisitor = new UnionScopeVisitor(this);
        scopeVisitorMap.put(unionScopeVisitor.acceptKey(), unionScopeVisitor);
    }


    public BaseDataColl accept(BaseScope scope, ScopeVisitorContext context) {
        // A null scope or context returns null before any lookup.
        if (null == scope || null == context) {
            return null;
        }
        // Lookup uses the exact runtime class, so a scope class with no registered visitor,
        // subclasses included, returns null.
        String key = scope.getClass().getName();
        BaseScopeVisitor scopeVisitor = scopeVisitorMap.get(key);
        if (null == scopeVisitor) {
            return null;
        }
        return scopeVisitor.accept(scope, context);
    }

    /**
     * Visitors built in init keep the instance they were given, so a factory set after init
     * reaches only later-built visitors.
     */
    public void setExpressionVisitorFactory(ExpressionVisitorFactory expressionVisitorFactory) {
        this.expressionVisitorFactory = expressionVisitorFactory;
    }
}
