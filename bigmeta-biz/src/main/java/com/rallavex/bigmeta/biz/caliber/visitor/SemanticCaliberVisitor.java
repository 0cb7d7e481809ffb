/*
 * Turns an insert or query scope into a business-caliber description of its target column.
 * visitInsertScope forwards its first child to the project or union handler. A project scope
 * describes its first select item through getBizCalcCaliber, which runs the expression visitor
 * with the scope visitor plugged in, then borrows filter, aggregate and grouping text from the
 * indirect visitor. A union scope visits each branch recursively with a fresh context, joins the
 * branch texts with their union keywords and merges each branch's source tables back into the
 * caller's context.
 */
package com.rallavex.bigmeta.biz.caliber.visitor;

import com.rallavex.bigmeta.biz.caliber.context.BizCaliberContext;
import com.rallavex.bigmeta.biz.caliber.context.BizCaliberResult;
import com.rallavex.bigmeta.biz.caliber.context.SemanticExpressionContext;
import com.rallavex.bigmeta.biz.caliber.context.SemanticExpressionResult;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.scope.input.UnionScope;
import com.rallavex.bigmeta.parse.ast.scope.output.InsertScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.select.BaseSelectItem;
import com.rallavex.bigmeta.parse.ast.select.SingleColumn;

import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class SemanticCaliberVisitor extends BaseScopeVisitor<BizCaliberResult, BizCaliberContext> {
    /**
     * One instance of each helper visitor is created per class and shared by every call; per-call
     * state travels in the context objects.
     */
    private static final SemanticExpressionScopeVisitor SEMANTIC_EXPRESSION_SCOPE_VISITOR = new SemanticExpressionScopeVisitor();
    private static final SemanticExpressionVisitor SEMANTIC_EXPRESSION_VISITOR = new SemanticExpressionVisitor();
    private static final SemanticIndirectCaliberVisitor SEMANTIC_INDIRECT_CALIBER_VISITOR = new SemanticIndirectCaliberVisitor();

    @Override
    public BizCaliberResult visitProjectScope(ProjectScope projectScope, BizCaliberContext context) {
        BizCaliberResult bizCaliberResult = new BizCaliberResult();
        List<BaseSelectItem> selectItems = projectScope.getSelect().getSelectItems();
        // Only the first select item is described, and it must be a SingleColumn or the cast
        // fails.
        BaseExpression targetColumnExpr = ((SingleColumn) selectItems.get(0)).getExpression();
        SemanticExpressionResult bizExpressionResult = getBizCalcCaliber(targetColumnExpr, context);
        bizCaliberResult.setSelectExpression(bizExpressionResult);

        // 补充间接口径中的过滤、聚合与分组逻辑
        BizCaliberResult indirectSelectResult = SEMANTIC_INDIRECT_CALIBER_VISITOR.visit(projectScope, context);
        if (Objects.nonNull(indirectSelectResult)) {
            bizCaliberResult.setWhereExpression(indirectSelectResult.getWhereExpression());
            bizCaliberResult.setHavingExpression(indirectSelectResult.getHavingExpression());
            bizCaliberResult.setGroupExpression(indirectSelectResult.getGroupExpression());
        }

        return bizCaliberResult;
    }

    @Override
    public BizCaliberResult visitUnionScope(UnionScope unionScope, BizCaliberContext context) {
        BizCaliberResult resultParent = new BizCaliberResult();
        List<BaseScope> children = unionScope.getChildren();
        List<String> unionTypeList = unionScope.getUnionTypes();

        // 表达式处理
        SemanticExpressionResult selResult = new SemanticExpressionResult();
        SemanticExpressionResult whereResult = new SemanticExpressionResult();
        SemanticExpressionResult havingResult = new SemanticExpressionResult();
        SemanticExpressionResult groupResult = new SemanticExpressionResult();

        // 逐条拼接
        selResult.setBizPrefix("通过多表Union实现，逻辑为：");

        // The filter result is a two-level tree: a combine node holding one union node, under
        // which each branch's filter is added as a numbered remark.
        whereResult.setBizExpression("combine");
        SemanticExpressionResult whereChildRemarks = new SemanticExpressionResult();
        whereChildRemarks.setBizPrefix("多表Union过滤逻辑：");
        whereChildRemarks.setBizExpression("union");
        whereResult.addRemark(whereChildRemarks);
        for (int i = 0; i < children.size(); i++) {
            // Each branch gets its own context carrying only the business map and base column, so
            // its source tables are collected separately and then merged into the caller's
            // context.
            BizCaliberContext currentContext = new BizCaliberContext();
            currentContext.setBizMap(context.getBizMap());
            currentContext.setBaseColumn(context.getBaseColumn());
            BaseScope child = children.get(i);
            BizCaliberResult childResult = visit(child, currentContext);
            context.addSourceTable(currentContext.getSourceTables());
            context.addIndirectSourceTable(currentContext.getIndirectSourceTables());
            // The keyword between branch i-1 and branch i sits at index i-1, so branches A and B
            // with types [UNION ALL] give A, newline, UNION ALL, newline, B.
            if (i > 0) {
                selResult.appendCurExpression("\n" + unionTypeList.get(i - 1) + "\n");
            }
            SemanticExpressionResult childSelResult = childResult.getSelectExpression();
            selResult.appendCurExpression(childSelResult.getCurExpression());
            // Only branches that carry remarks are attached, relabelled with their 1-based segment
            // number ahead of any existing prefix, e.g. 第2段: for the second branch.
            if (CollectionUtils.isNotEmpty(childSelResult.getRemarks())) {
                childSelResult.setBizPrefix("第" + (i + 1) + "段:" + StringUtils.defaultString(childSelResult.getBizPrefix()));
                selResult.addRemark(childSelResult);
            }
            SemanticExpressionResult childWhereResult = childResult.getWhereExpression();
            // Every branch's filter is attached whether or not it has content, prefixed only with
            // its segment number.
            childWhereResult.setBizPrefix("第" + (i + 1) + "段:");
            whereChildRemarks.addRemark(childWhereResult);
        }

        // 设置返回结果
        resultParent.setSelectExpression(selResult);
        resultParent.setWhereExpression(whereResult);
        resultParent.setHavingExpression(havingResult);
        resultParent.setGroupExpression(groupResult);
        return resultParent;
    }

    @Override
    public BizCaliberResult visitInsertScope(InsertScope insertScope, BizCaliberContext context) {
        // Only the first child is inspected; other scope types fall back to the base visitor's
        // default handling.
        BaseScope baseScope = insertScope.getChildren().get(0);
        if (baseScope instanceof ProjectScope) {
            return visit(baseScope, context);
        } else if (baseScope instanceof UnionScope) {
            return visit(baseScope, context);
        }
        return super.visitInsertScope(insertScope, context);
    }

    /**
     * Normalises the result so its text ends up in curExpression and bizExpression is always
     * cleared. A non-blank curExpression is kept and the prefix dropped; otherwise bizExpression
     * is moved into curExpression and the prefix kept. Source tables found while visiting are then
     * added to the caller's context.
     */
    private SemanticExpressionResult getBizCalcCaliber(BaseExpression baseExpression, BizCaliberContext context) {
        SemanticExpressionContext bizCaliberExpressionContext = new SemanticExpressionContext();
        bizCaliberExpressionContext.setVisitor(SEMANTIC_EXPRESSION_SCOPE_VISITOR);
        bizCaliberExpressionContext.setBizMap(context.getBizMap());
        SemanticExpressionResult bizCaliber = SEMANTIC_EXPRESSION_VISITOR.visit(baseExpression, bizCaliberExpressionContext);
        if (StringUtils.isNotBlank(bizCaliber.getCurExpression())) {
            bizCaliber.setBizExpression(null);
            bizCaliber.setBizPrefix(null);
        } else {
            bizCaliber.setCurExpression(bizCaliber.getBizExpression());
            bizCaliber.setBizExpression(null);
        }
        context.addSourceTable(bizCaliberExpressionContext.getSourceTables());
        return bizCaliber;
    }
}
