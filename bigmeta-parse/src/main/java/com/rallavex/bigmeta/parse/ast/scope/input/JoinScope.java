/*
 * Scope for a join. It copies the hold columns of each child input into its own table, pointing
 * every copied column back at the child that supplies it. It then lets each join condition resolve
 * its columns against that merged table. Because addChild and addChildren call fillInHoldColumns
 * on every attach, the join conditions are filled in again after each new child.
 * collectExpressions gathers the conditions and then, recursively, the expressions of all child
 * scopes.
 */
package com.rallavex.bigmeta.parse.ast.scope.input;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.selectClause.JoinOn;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.Setter;

public class JoinScope extends BaseScope {

    /**
     * Must be non-null for addJoinOn and collectExpressions, which use it directly;
     * fillInHoldColumns skips the conditions when it is null.
     */
    private final List<JoinOn> joinOnList;

    @Setter
    @Getter
    private BaseScope masterScope;


    public JoinScope(NodePosition nodePosition, List<JoinOn> joinOnList) {
        super(nodePosition);
        this.joinOnList = joinOnList;
    }

    public void addJoinOn(JoinOn joinOn) {
        joinOnList.add(joinOn);
    }

    /**
     * fill in Join´s holdColumns with children´s holdColumns, then fill in joinOnList
     *
     * @param childScope extract holdColumns from childScope
     */
    @Override
    public void fillInHoldColumns(BaseScope... childScope) {
        // Each child cell keeps its alias row and field column but gets a new origin whose source
        // is only that child and field, carrying over the child's merged original columns. For
        // example, a child cell (a, id) becomes (a, id) here with source {child: [id]}. A later
        // child with the same alias and field overwrites the earlier cell.
        Stream.of(childScope).forEach(child -> {
            Table<String, String, ExpressionOrigin> childHoldFields = child.getHoldColumns();
            childHoldFields.cellSet().forEach(cell -> {
                //rebuild source as the current child
                ExpressionOrigin expressionOrigin = cell.getValue();
                ExpressionOrigin newExpressionOrigin = new ExpressionOrigin(ImmutableMap.of(child, ImmutableSet.of(Objects.requireNonNull(cell.getColumnKey()))),
                        expressionOrigin.getMergedOriginalList());
                holdColumns.put(cell.getRowKey(), cell.getColumnKey(), newExpressionOrigin);
            });
        });

        //update joinOnList
        if (Objects.nonNull(joinOnList)) {
            // Runs after the copy so the conditions see the columns of every child attached so
            // far.
            joinOnList.forEach(join -> join.fillInByChild(this));
        }
    }


    @Override
    public <R, C> R accept(BaseScopeVisitor<R, C> visitor, C context) {
        return visitor.visitJoinScope(this, context);
    }

    @Override
    public List<BaseExpression> collectExpressions() {
        List<BaseExpression> expressions = Lists.newArrayList();
        // Conditions come first in list order, followed by each child's expressions in child
        // order, depth first.
        joinOnList.forEach(join -> expressions.add(join.getExpression()));

        //recursive collect from scopes
        getChildren().forEach(baseScope -> expressions.addAll(baseScope.collectExpressions()));

        return expressions;
    }


    public List<JoinOn> getJoinOnList() {
        return joinOnList;
    }
}
