/*
 * Resolves one column reference, held in the context's base column, down through nested scopes to
 * a readable business expression and the source tables behind it. A visit returns a result whose
 * semantic expression is null or blank when the column was not found in that scope, which lets a
 * join try its children in order and a union skip a branch. Project scopes hand the matched select
 * expression to the expression visitor from the context, passing this visitor back in so
 * identifiers inside it recurse into deeper scopes; scan scopes end the recursion by formatting
 * the table alias and column. A column position found by name is carried across union branches.
 */
package com.rallavex.bigmeta.biz.caliber.visitor;

import com.rallavex.bigmeta.biz.caliber.context.SemanticExpressionContext;
import com.rallavex.bigmeta.biz.caliber.context.SemanticExpressionResult;
import com.rallavex.bigmeta.biz.caliber.context.SemanticExpressionScopeContext;
import com.rallavex.bigmeta.biz.caliber.context.SemanticExpressionScopeResult;
import com.rallavex.bigmeta.biz.caliber.context.SemanticSourceTable;
import com.rallavex.bigmeta.biz.caliber.context.SemanticThreadLocal;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.parse.ast.common.BaseColumn;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ScanScope;
import com.rallavex.bigmeta.parse.ast.scope.input.UnionScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.select.BaseSelectItem;
import com.rallavex.bigmeta.parse.ast.select.SingleColumn;
import com.rallavex.bigmeta.parse.enums.ExpressionType;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SemanticExpressionScopeVisitor extends BaseScopeVisitor<SemanticExpressionScopeResult, SemanticExpressionScopeContext> {
    private final static Logger LOGGER = LoggerFactory.getLogger(SemanticExpressionScopeVisitor.class);

    @Override
    public SemanticExpressionScopeResult visitProjectScope(ProjectScope scope, SemanticExpressionScopeContext context) {
        SemanticExpressionScopeResult result = new SemanticExpressionScopeResult();
        BaseColumn targetColumn = context.getBaseColumn();
        List<BaseSelectItem> selectList = scope.getSelect().getSelectItems();
        // Without a target column there is nothing to resolve, so an empty result with a null
        // semantic expression is returned.
        if (Objects.isNull(targetColumn)) {
            LogUtils.error(LOGGER, "visitProjectScope baseColumn is null, projectScope alias:{}", scope.getAlias());
            return result;
        }
        SingleColumn finalColumn = null;
        SemanticExpressionContext semanticExpressionContext = new SemanticExpressionContext();
        semanticExpressionContext.setBizMap(context.getBizMap());
        // Passing this visitor into the expression context lets identifiers inside the chosen
        // select expression be resolved through nested scopes again.
        semanticExpressionContext.setVisitor(this);
        // A value of -1 or less means the position is unknown; a known position, e.g. one carried
        // over from an earlier union branch, selects the item by index without looking at names.
        if (context.getColumnPosition() > -1) {
            // 字段位置追踪，直接取数据
            BaseSelectItem baseSelectItem = selectList.get(context.getColumnPosition());
            if (Objects.nonNull(baseSelectItem)) {
                finalColumn = (SingleColumn) baseSelectItem;
                SemanticExpressionResult singleColumnResult = context.getVisitor().visit(finalColumn.getExpression(), semanticExpressionContext);
                // Expressions longer than 50 characters are folded: the column name becomes
                // bizExpression, the full text moves to curExpression under a 以上字段… prefix, and
                // the remarks are carried over, so a parent inlines only the short name. A
                // 51-character expression is folded; a 50-character one stays inline.
                if (singleColumnResult.getBizExpression().length() > 50) {
                    SemanticExpressionResult semanticExpressionResult = new SemanticExpressionResult();
                    semanticExpressionResult.setBizExpression(context.getBaseColumn().getName());
                    semanticExpressionResult.setBizPrefix("以上字段" + context.getBaseColumn().getName() + "通过下面逻辑实现：");
                    semanticExpressionResult.setCurExpression(singleColumnResult.getBizExpression());
                    semanticExpressionResult.addRemarks(singleColumnResult.getRemarks());
                    result.setSemanticExpressionResult(semanticExpressionResult);
                } else {
                    result.setSemanticExpressionResult(singleColumnResult);
                }
            }
            context.addSourceTable(semanticExpressionContext.getSourceTables());
        } else {
            // 字段位置未知，按名称匹配
            if (targetColumn.getBaseTable().getName().equals(scope.getAlias()) || "".equals(targetColumn.getBaseTable().getName())) {
                int position = -1;
                boolean isFind = false;
                // The first matching item wins, tested by alias, then plain identifier name, then
                // literal output name. The position counts items up to the match, e.g. for select
                // a, b AS x, c with target x, the alias test hits at position 1.
                for (BaseSelectItem baseSelectItem : selectList) {
                    position++;
                    SingleColumn tmpFinalColumn = (SingleColumn) baseSelectItem;
                    // 按照别名判断
                    if (Objects.nonNull(tmpFinalColumn.getAlias()) && targetColumn.getName().equals(tmpFinalColumn.getAlias().getName())) {
                        isFind = true;
                        finalColumn = tmpFinalColumn;
                        break;
                    }
                    // 按照字段判断
                    if (tmpFinalColumn.getExpression().getExpressionType() == ExpressionType.IDENTIFIER) {
                        IdentifierExpression columnExpression = (IdentifierExpression) tmpFinalColumn.getExpression();
                        if (targetColumn.getName().equals(columnExpression.getName())) {
                            isFind = true;
                            finalColumn = tmpFinalColumn;
                            break;
                        }
                    }
                    // 对于Literal，使用名称一致来判断
                    else if (tmpFinalColumn.getExpression().getExpressionType() == ExpressionType.LITERAL) {
                        if (targetColumn.getName().equals(tmpFinalColumn.getExpression().getOutputName())) {
                            isFind = true;
                            finalColumn = tmpFinalColumn;
                            break;
                        }
                    }
                }
                if (isFind) {
                    // Recording the index lets an enclosing union reuse it for the branches that
                    // follow.
                    context.setColumnPosition(position);
                    SemanticExpressionResult singleColumnResult = context.getVisitor().visit(finalColumn.getExpression(), semanticExpressionContext);
                    // Same 50-character folding rule as in the position branch.
                    if (singleColumnResult.getBizExpression().length() > 50) {
                        SemanticExpressionResult semanticExpressionResult = new SemanticExpressionResult();
                        semanticExpressionResult.setBizExpression(context.getBaseColumn().getName());
                        semanticExpressionResult.setBizPrefix("以上字段" + context.getBaseColumn().getName() + "通过下面逻辑实现：");
                        semanticExpressionResult.setCurExpression(singleColumnResult.getBizExpression());
                        semanticExpressionResult.addRemarks(singleColumnResult.getRemarks());
                        result.setSemanticExpressionResult(semanticExpressionResult);
                    } else {
                        result.setSemanticExpressionResult(singleColumnResult);
                    }
                    context.addSourceTable(semanticExpressionContext.getSourceTables());
                } else {
                    // 未匹配到，直接使用字段名
                    SemanticExpressionResult defaultResult = new SemanticExpressionResult();
                    defaultResult.setBizExpression(targetColumn.getName());
                    result.setSemanticExpressionResult(defaultResult);
                }
            } else {
                // 表名不匹配，不返回结果，由上层继续匹配其他子查询
            }
        }
        return result;
    }

    @Override
    public SemanticExpressionScopeResult visitJoinScope(JoinScope joinScope, SemanticExpressionScopeContext context) {
        // Children are tried in order with the shared context. The first one yielding a non-blank
        // bizExpression wins, so the column is attributed to the leftmost side that resolves it.
        for (BaseScope child : joinScope.getChildren()) {
            SemanticExpressionScopeResult result = visit(child, context);
            if (Objects.nonNull(result) && Objects.nonNull(result.getSemanticExpressionResult())
                    && StringUtils.isNotBlank(result.getSemanticExpressionResult().getBizExpression())) {
                return result;
            }
        }
        // Reaching here means no side resolved the column. The log lists each join type with its
        // ON text, joined by #, and an empty result is returned.
        LogUtils.error(LOGGER, "visitJoinScope baseColumn is null, projectScope joinOnList:{}",
                joinScope.getJoinOnList().stream().map(joinOn -> joinOn.getJoinType().name() + ":" + joinOn.getExpression().getPosition().getText()).collect(Collectors.joining("#")));
        return new SemanticExpressionScopeResult();
    }

    @Override
    public SemanticExpressionScopeResult visitScanScope(ScanScope child, SemanticExpressionScopeContext context) {
        SemanticExpressionScopeResult visitScope = new SemanticExpressionScopeResult();
        StringBuilder stringBuilder = new StringBuilder();
        boolean match = false;
        BaseColumn baseColumn = context.getBaseColumn();
        // The table matches by alias first, then by the last part of its table name; an
        // unqualified column matches when the scan's column list contains its name.
        if (StringUtils.isNotEmpty(child.getAlias()) && child.getAlias().equals(baseColumn.getBaseTable().getName())) {
            match = true;
        } else if (child.getTableName().getLastPart().equals(baseColumn.getBaseTable().getName())) {
            match = true;
        } else if ("".equals(baseColumn.getBaseTable().getName())) {
            boolean containsColumn = child.getColumns().contains(baseColumn.getName());
            if (containsColumn) {
                match = true;
            }
        }
        if (match) {
            // The index and alias come from the thread-local registry keyed by table guid; the
            // index tags the source-table entry built below.
            Integer i = SemanticThreadLocal.getTableIndex(child.getTableGuid());
            String guid;
            String tableAlias = SemanticThreadLocal.getTableAlias(child.getTableGuid());
            guid = child.getTableGuid() + "." + baseColumn.getName();
            // The column description is looked up under guid.column. With alias T1, column amt and
            // description 金额, the text becomes T1.amt【金额】; when no description is found, it is
            // just T1.amt.
            String bizStr = context.getBizStr(guid);
            stringBuilder.append(tableAlias).append(".").append(baseColumn.getName());
            if (StringUtils.isNotBlank(bizStr)) {
                stringBuilder.append("【").append(bizStr).append("】");
            }
            SemanticExpressionResult semanticExpressionResult = new SemanticExpressionResult();
            semanticExpressionResult.setBizExpression(stringBuilder.toString());
            visitScope.setSemanticExpressionResult(semanticExpressionResult);
            // The source-table entry reads the guid, an optional 【description】, then ，以下指代为 and
            // the alias, tagged with the table index.
            String tableDesc = context.getBizStr(child.getTableGuid());
            StringBuilder tableDescBuilder = new StringBuilder(child.getTableGuid());
            if (StringUtils.isNotBlank(tableDesc)) {
                tableDescBuilder.append("【");
                tableDescBuilder.append(tableDesc);
                tableDescBuilder.append("】");
            }
            tableDescBuilder.append("，以下指代为").append(tableAlias);
            SemanticSourceTable semanticSourceTable = SemanticSourceTable.builder().biz(tableDescBuilder.toString()).index(i).build();
            context.addSourceTable(semanticSourceTable);
        }
        // Without a match the result's semantic expression stays null, which the join and union
        // handlers treat as not found.
        return visitScope;
    }

    @Override
    public SemanticExpressionScopeResult visitUnionScope(UnionScope child, SemanticExpressionScopeContext context) {
        SemanticExpressionScopeResult resultParent = new SemanticExpressionScopeResult();
        SemanticExpressionResult parentResult = new SemanticExpressionResult();
        resultParent.setSemanticExpressionResult(parentResult);
        List<BaseScope> children = child.getChildren();
        List<String> unionTypeList = child.getUnionTypes();
        // This mutates the shared BaseColumn while the branches are visited, and the original
        // name is restored before returning. With the table name set to "", each branch matches
        // the column by name or position, not by a table qualifier.
        String originalTableName = context.getBaseColumn().getBaseTable().getName();
        // A qualifier naming a different scope returns at once, before the name is changed, so
        // nothing needs restoring on this path.
        if (StringUtils.isNotEmpty(originalTableName) && !originalTableName.equals(child.getAlias())) {
            return new SemanticExpressionScopeResult();
        }
        context.getBaseColumn().getBaseTable().setName("");
        // The parent's bizExpression is the column name, while the branch expressions collect in
        // its curExpression.
        parentResult.setBizExpression(context.getBaseColumn().getName());
        parentResult.setBizPrefix("以上字段" + context.getBaseColumn().getName() + "通过多表Union实现，逻辑为：");

        int position = context.getColumnPosition();
        boolean hasExpression = false;
        for (int i = 0; i < children.size(); i++) {
            // Each branch gets a fresh context but the same BaseColumn object, so the blanked
            // table name reaches it, and the latest known position is passed down.
            SemanticExpressionScopeContext dmlVisitScopeContext = new SemanticExpressionScopeContext();
            dmlVisitScopeContext.setColumnPosition(position);
            dmlVisitScopeContext.setVisitor(context.getVisitor());
            dmlVisitScopeContext.setBizMap(context.getBizMap());
            dmlVisitScopeContext.setBaseColumn(context.getBaseColumn());
            BaseScope temp = children.get(i);
            SemanticExpressionScopeResult childResult = visit(temp, dmlVisitScopeContext);
            SemanticExpressionResult childSemanticExpressionResult = childResult.getSemanticExpressionResult();
            if (Objects.isNull(childSemanticExpressionResult)) {
                LogUtils.error(LOGGER, "union visit child error, childResult is null, union parentSize:{}, childSize:{}, curChild type:{}, curChild alias:{}",
                        child.getParent().size(), child.getChildren().size(), temp.getSqlType(), temp.getAlias());
            }
            context.addSourceTable(dmlVisitScopeContext.getSourceTables());
            // Carrying the position forward means the first branch that matches by name fixes the
            // index, and later branches read the select item at that index even if their column
            // names differ.
            position = dmlVisitScopeContext.getColumnPosition();
            // 子段无结果时跳过拼接
            if (Objects.isNull(childSemanticExpressionResult)) {
                continue;
            }
            // The separator is added only after an earlier branch has contributed, and it uses the
            // union type just before this branch, at index i-1.
            if (hasExpression) {
                parentResult.appendCurExpression("\n" + unionTypeList.get(i - 1) + "\n");
            }
            parentResult.appendCurExpression(childSemanticExpressionResult.getBizExpression());
            hasExpression = true;
            // Branches with remarks or their own curExpression are kept as numbered remarks; a
            // blank curExpression gets the heading 表达式加工逻辑为：.
            if (CollectionUtils.isNotEmpty(childSemanticExpressionResult.getRemarks())
                    || StringUtils.isNotBlank(childSemanticExpressionResult.getCurExpression())) {
                String bizPrefix = Objects.nonNull(childSemanticExpressionResult.getBizPrefix()) ? childSemanticExpressionResult.getBizPrefix() : "";
                childSemanticExpressionResult.setBizPrefix("第" + (i + 1) + "段:" + bizPrefix);
                if (StringUtils.isBlank(childSemanticExpressionResult.getCurExpression())) {
                    childSemanticExpressionResult.setCurExpression("表达式加工逻辑为：");
                }
                parentResult.addRemark(childSemanticExpressionResult);
            }
        }
        context.getBaseColumn().getBaseTable().setName(originalTableName);
        return resultParent;
    }
}
