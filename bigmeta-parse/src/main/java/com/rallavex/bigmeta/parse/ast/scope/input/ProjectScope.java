/*
 * Scope for one select query block: the select list together with optional where, group by,
 * having, order by, limit and distinct settings. When its one child input is attached, every
 * select item resolves its columns from that child into this scope. Then each clause that has been
 * set resolves against the same child. collectExpressions lists the expressions of this block and
 * of all nested scopes. setAlias keeps the hold columns keyed under the current alias when the
 * alias changes.
 */
package com.rallavex.bigmeta.parse.ast.scope.input;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.select.BaseSelectItem;
import com.rallavex.bigmeta.parse.ast.select.Select;
import com.rallavex.bigmeta.parse.ast.select.SingleColumn;
import com.rallavex.bigmeta.parse.ast.selectClause.GroupBy;
import com.rallavex.bigmeta.parse.ast.selectClause.Having;
import com.rallavex.bigmeta.parse.ast.selectClause.OrderBy;
import com.rallavex.bigmeta.parse.ast.selectClause.SortItem;
import com.rallavex.bigmeta.parse.ast.selectClause.Where;
import com.rallavex.bigmeta.parse.enums.SelectItemType;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import org.apache.commons.lang3.StringUtils;

@Setter
@Getter
public class ProjectScope extends BaseScope {

    /**
     * query SelectItem(column name/expression, alias name):SingleColumn, MultipleColumns
     */
    private final Select select;

    private Where where;

    private GroupBy groupBy;

    private Having having;

    private OrderBy orderBy;

    private String limit;

    /**
     * whether this scope using distinct
     */
    private boolean isDistinct;

    /**
     * A null or empty alias becomes EMPTY_ALIAS, so the alias is never null after construction and
     * matches the row key that addHoldColumn uses when no alias is set.
     */
    public ProjectScope(NodePosition nodePosition, Select select, String alias) {
        super(nodePosition);
        this.select = select;
        this.alias = StringUtils.isEmpty(alias) ? EMPTY_ALIAS : alias;
        sqlType = SqlType.SELECT;
    }

    /**
     * fill in fields of this Project
     * fill holdColumns from select and childScope´s holdColumns
     * then fill where, group by, having and order by from childScope
     *
     * @param childScope:extract holdColumns from childScope
     */
    @Override
    public void fillInHoldColumns(BaseScope... childScope) {
        // Clauses are read when the child is attached, so where, groupBy, having and orderBy must
        // be set before addChild; a clause set later is not filled in by this method. Select items
        // go first and also receive this scope, while the clauses see only the child. More than
        // one child in a call throws IllegalArgumentException.
        Preconditions.checkArgument(childScope.length == 1, "project scope should only have one child");
        select.getSelectItems().forEach(selectItem -> selectItem.fillInByChild(this, childScope[0]));
        if (Objects.nonNull(where)) {
            where.fillInByChild(childScope[0]);
        }
        if (Objects.nonNull(groupBy)) {
            groupBy.fillInByChild(childScope[0]);
        }
        if (Objects.nonNull(having)) {
            having.fillInByChild(childScope[0]);
        }
        if (Objects.nonNull(orderBy)) {
            orderBy.fillInByChild(childScope[0]);
        }
    }


    @Override
    public <R, C> R accept(BaseScopeVisitor<R, C> visitor, C context) {
        return visitor.visitProjectScope(this, context);
    }

    @Override
    public List<BaseExpression> collectExpressions() {
        List<BaseExpression> expressions = Lists.newArrayList();
        for (BaseSelectItem item : select.getSelectItems()) {
            // Only single-column items are collected; other item types are skipped, as are single
            // columns whose expression is null.
            if (item.getSelectItemType() != SelectItemType.SINGLE) {
                continue;
            }
            SingleColumn singleColumn = (SingleColumn) item;
            if (Objects.nonNull(singleColumn.getExpression())) {
                expressions.add(singleColumn.getExpression());
            }
        }

        if (Objects.nonNull(where)) {
            expressions.add(where.getExpression());
        }

        if (Objects.nonNull(groupBy)) {
            expressions.addAll(groupBy.getGroupItems());
        }

        if (Objects.nonNull(having)) {
            expressions.add(having.getExpression());
        }

        if (Objects.nonNull(orderBy)) {
            expressions.addAll(orderBy.getSortItems().stream().map(SortItem::getSortKey).collect(Collectors.toList()));
        }

        //recursive collect from scopes
        getChildren().forEach(baseScope -> expressions.addAll(baseScope.collectExpressions()));

        return expressions;
    }

    @Override
    public void setAlias(String newAlias) {
        super.resetAlias(newAlias);
    }
}
