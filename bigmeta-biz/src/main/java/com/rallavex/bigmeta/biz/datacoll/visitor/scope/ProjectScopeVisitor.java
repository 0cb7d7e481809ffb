/*
 * Turns a select-with-where scope into a SelectionDataOpColl over its single child. The child is
 * resolved recursively through ScopeVisitorFactory, and the where expression, when present, is
 * converted by ExpressionVisitorFactory into the selection's conditions.
 */
package com.rallavex.bigmeta.biz.datacoll.visitor.scope;

import com.rallavex.bigmeta.biz.datacoll.visitor.expression.ExpressionVisitorContext;
import com.rallavex.bigmeta.biz.datacoll.visitor.expression.ExpressionVisitorFactory;
import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionDataOpColl;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.selectClause.Where;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 处理 select where 子查询
 */
public class ProjectScopeVisitor implements BaseScopeVisitor {

    private static final Logger log = LoggerFactory.getLogger(ProjectScopeVisitor.class);

    private final ExpressionVisitorFactory expressionVisitorFactory;

    private final ScopeVisitorFactory scopeVisitorFactory;

    public ProjectScopeVisitor(ScopeVisitorFactory scopeVisitorFactory
            , ExpressionVisitorFactory expressionVisitorFactory) {
        this.scopeVisitorFactory = scopeVisitorFactory;
        this.expressionVisitorFactory = expressionVisitorFactory;
    }

    @Override
    public BaseDataColl accept(BaseScope scope, ScopeVisitorContext context) {
        if (!(scope instanceof ProjectScope)) {
            return null;
        }
        ProjectScope projectScope = (ProjectScope) scope;
        List<BaseScope> scopeList = projectScope.getChildren();
        // Exactly one child is accepted: both zero children and two or more children return null.
        if (CollectionUtils.isEmpty(scopeList) || scopeList.size() != 1) {
            log.warn("projectScope has no child scope");
            return null;
        }

        //获取 child dataColl
        BaseScope childScope = projectScope.getChildren().get(0);
        // The child can be any registered scope type, such as a scan, join, union or another
        // project, so nesting recurses here.
        BaseDataColl childDataColl = scopeVisitorFactory.accept(childScope, context);
        // A child that cannot be resolved, for example an unregistered scope class or an unmatched
        // table name, stops the whole projection with null.
        if (null == childDataColl) {
            log.warn("childDataColl is null");
            return null;
        }

        //构造SelectionDataOpColl
        SelectionDataOpColl selectionDataOpColl = new SelectionDataOpColl();
        selectionDataOpColl.addChild(childDataColl);


        //构造conditions
        Where where = projectScope.getWhere();
        // Without a where clause the selection wraps the child and no conditions are set.
        if (null == where) {
            return selectionDataOpColl;
        } else {
            // Each call builds a fresh ExpressionVisitorContext from the scope context before
            // visiting the where expression.
            selectionDataOpColl.setConditions(expressionVisitorFactory.accept(where.getExpression(),
                    new ExpressionVisitorContext(context)));
            return selectionDataOpColl;
        }
    }

    @Override
    public String acceptKey() {
        return ProjectScope.class.getName();
    }
}
