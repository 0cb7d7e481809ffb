/*
 * Builds the indirect (filter-based) caliber for row-level lineage by walking a scope tree and
 * gathering semantic renderings of WHERE and HAVING expressions. Each ProjectScope renders its
 * clauses through the shared expression visitors in indirect mode. It records their source tables
 * on the shared BizCaliberContext and merges its own result with its children's. Scans contribute
 * nothing and joins pass their inputs through, while unions keep one labelled entry per branch.
 * Every BizCaliberResult starts with empty "combine" nodes in its where, having and group slots,
 * and merging copies only where remarks into the new result.
 */
package com.rallavex.bigmeta.biz.caliber.visitor;

import com.rallavex.bigmeta.biz.caliber.context.BizCaliberContext;
import com.rallavex.bigmeta.biz.caliber.context.BizCaliberResult;
import com.rallavex.bigmeta.biz.caliber.context.SemanticExpressionContext;
import com.rallavex.bigmeta.biz.caliber.context.SemanticExpressionResult;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ScanScope;
import com.rallavex.bigmeta.parse.ast.scope.input.UnionScope;
import com.rallavex.bigmeta.parse.ast.scope.output.InsertScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;

import java.util.List;
import java.util.Objects;

/**
 * 生成行级血缘间接口径。
 *
 */
public class SemanticIndirectCaliberVisitor extends BaseScopeVisitor<BizCaliberResult, BizCaliberContext> {
    /**
     * One instance each, shared by every call and every visitor instance; the scope visitor is
     * handed to each expression context, and the expression visitor renders each clause.
     */
    private static final SemanticExpressionScopeVisitor SEMANTIC_EXPRESSION_SCOPE_VISITOR = new SemanticExpressionScopeVisitor();
    private static final SemanticExpressionVisitor SEMANTIC_EXPRESSION_VISITOR = new SemanticExpressionVisitor();

    /**
     * Merge hook for two results: a null side counts as absent and the other side is returned as
     * is, which is how the null from scans drops out. Otherwise a fresh result is built and the
     * where remarks of both inputs are added to its where node, e.g. inputs holding w1 and w2 give
     * a combine node holding w1 and w2.
     */
    @Override
    protected BizCaliberResult aggregateResult(BizCaliberResult aggregate, BizCaliberResult nextResult) {
        if (Objects.isNull(aggregate)) {
            return nextResult;
        }
        if (Objects.isNull(nextResult)) {
            return aggregate;
        }

        BizCaliberResult result = buildNewBizCaliberResult();

        if (Objects.nonNull(aggregate.getWhereExpression())) {
            result.getWhereExpression().addRemarks(aggregate.getWhereExpression().getRemarks());
        }
        if (Objects.nonNull(nextResult.getWhereExpression())) {
            result.getWhereExpression().addRemarks(nextResult.getWhereExpression().getRemarks());

        }

        return result;
    }

    /**
     * Pre-filling all three slots with "combine" nodes lets callers add remarks without null
     * checks.
     */
    private BizCaliberResult buildNewBizCaliberResult() {
        BizCaliberResult bizCaliberResult = new BizCaliberResult();

        SemanticExpressionResult aggregateWhere = new SemanticExpressionResult();
        aggregateWhere.setBizExpression("combine");
        SemanticExpressionResult aggregateHaving = new SemanticExpressionResult();
        aggregateHaving.setBizExpression("combine");
        SemanticExpressionResult aggregateGroup = new SemanticExpressionResult();
        aggregateGroup.setBizExpression("combine");

        bizCaliberResult.setWhereExpression(aggregateWhere);
        bizCaliberResult.setHavingExpression(aggregateHaving);
        bizCaliberResult.setGroupExpression(aggregateGroup);
        return bizCaliberResult;
    }

    @Override
    public BizCaliberResult visitProjectScope(ProjectScope projectScope, BizCaliberContext context) {
        BizCaliberResult bizCaliberResult = buildNewBizCaliberResult();

        // where子句加工系数项
        SemanticExpressionResult whereEr = null;
        // Each clause result is added as a remark; an absent WHERE or HAVING just leaves the slot
        // without that remark.
        if (Objects.nonNull(projectScope.getWhere())) {
            whereEr = getBizCalcCaliber(projectScope.getWhere().getExpression(), context);
            bizCaliberResult.getWhereExpression().addRemark(whereEr);
        }

        SemanticExpressionResult havingEr = null;
        if (Objects.nonNull(projectScope.getHaving())) {
            havingEr = getBizCalcCaliber(projectScope.getHaving().getExpression(), context);
            bizCaliberResult.getWhereExpression().addRemark(havingEr);
        }

        // Children are visited after this scope's own clauses, and this scope's result is passed
        // to aggregateResult first, so its remarks are added before the inherited ones.
        BizCaliberResult childResult = visitChildren(projectScope, context);

        // 结果聚合，需要考虑继承的关系
        return aggregateResult(bizCaliberResult, childResult);
    }

    @Override
    public BizCaliberResult visitJoinScope(JoinScope joinScope, BizCaliberContext context) {
        // A join adds no filter of its own; its caliber is whatever its inputs produce.
        return visitChildren(joinScope, context);
    }

    @Override
    public BizCaliberResult visitScanScope(ScanScope scanScope, BizCaliberContext context) {
        // Table scans are leaves with no filter, so null is returned and aggregateResult passes
        // the other side through.
        return null;
    }

    @Override
    public BizCaliberResult visitUnionScope(UnionScope unionScope, BizCaliberContext context) {
        BizCaliberResult bizCaliberResult = buildNewBizCaliberResult();

        List<BaseScope> children = unionScope.getChildren();

        SemanticExpressionResult whereExpression = new SemanticExpressionResult();
        whereExpression.setBizPrefix("多表Union过滤逻辑：");
        whereExpression.setBizExpression("union");

        // Branches are visited one by one rather than merged, so each keeps its own entry; i+1
        // gives a 1-based label, e.g. the second branch is prefixed "第2段:".
        for (int i = 0; i < children.size(); i++) {
            BaseScope baseScope = children.get(i);
            BizCaliberResult childResult = visit(baseScope, context);
            SemanticExpressionResult whereChild = childResult.getWhereExpression();
            whereChild.setBizPrefix("第" + (i+1)  + "段:");
            whereExpression.addRemark(whereChild);
        }

        // The union node sits under the result's combine where node; the having and group slots
        // stay empty.
        bizCaliberResult.getWhereExpression().addRemark(whereExpression);
        return bizCaliberResult;
    }

    @Override
    public BizCaliberResult visitInsertScope(InsertScope insertScope, BizCaliberContext context) {
        // insert语句的口径
        BaseScope childScope = insertScope.getChildren().get(0);
        // Only the first child is used; projections and unions are dispatched directly, and any
        // other kind falls back to the base visitor.
        if (childScope instanceof ProjectScope) {
            return visit(childScope, context);
        }
        else if (childScope instanceof UnionScope) {
            return visit(childScope, context);
        }
        return super.visitInsertScope(insertScope, context);
    }

    private SemanticExpressionResult getBizCalcCaliber(BaseExpression expression, BizCaliberContext context) {
        // A fresh expression context per call, in indirect mode and sharing the caller's biz map,
        // so the source tables gathered here belong only to this clause.
        SemanticExpressionContext bizCaliberExpressionContext = new SemanticExpressionContext();
        bizCaliberExpressionContext.setVisitor(SEMANTIC_EXPRESSION_SCOPE_VISITOR);
        bizCaliberExpressionContext.setBizMap(context.getBizMap());
        bizCaliberExpressionContext.setIndirect(true);

        SemanticExpressionResult bizCaliber = SEMANTIC_EXPRESSION_VISITOR.visit(expression,
                bizCaliberExpressionContext);

        // 设置、获取系数来源表
        context.addIndirectSourceTable(bizCaliberExpressionContext.getSourceTables());
        // The clause's source tables have been added to the caller's context, which therefore
        // accumulates the indirect sources of every clause rendered during the walk.
        return bizCaliber;
    }
}
