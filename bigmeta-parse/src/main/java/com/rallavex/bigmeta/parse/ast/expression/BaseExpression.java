package com.rallavex.bigmeta.parse.ast.expression;

import com.rallavex.bigmeta.parse.ast.BaseNode;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.ast.trace.OriginalColumn;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.util.ExpressionOriginUtils;
import com.rallavex.bigmeta.parse.util.OriginalColumnUtils;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Basic class of expression in the query,
 * Projection (Select Item), GroupBy Clause, OrderBy Clause, Filter Clause, Join Clause,
 * all of them are started from a child expression
 */
public abstract class BaseExpression extends BaseNode {

    /**
     * Null until genOriginThenSet or the setter runs; the getters below treat null as "no origin".
     */
    private ExpressionOrigin expressionOrigin;
    private ExpressionType expressionType;

    public BaseExpression(NodePosition nodePosition, ExpressionType expressionType) {
        super(nodePosition);
        this.expressionType = expressionType;
    }

    /**
     * 1. Generate the origin of the expression, represent what the current expression's original columns come from
     * 2. And set the object to this.expressionOrigin
     * @param childScope child scope of current expression, in most cases is parent direct child scope, in some case may be any sub child scope (e.g. star expression)
     * @return the generated origin
     */
    public ExpressionOrigin genOriginThenSet(BaseScope childScope) {
        // Caches the result on this node. Because the helpers call this on each child, one call
        // fills origins for the whole subtree.
        expressionOrigin = genOrigin(childScope);
        return expressionOrigin;
    }

    public abstract <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context);

    public abstract List<? extends BaseExpression> getChildren();

    /**
     * Generate the origin of the expression, represent what the current expression's original columns come from
     */
    protected abstract ExpressionOrigin genOrigin(BaseScope childScope);


    /**
     * The output name is the node's source text as recorded in its position.
     */
    public String getOutputName() {
        return this.getPosition().getText();
    }

    /**
     * just simply get origin from a direct child expr,
     * and you can decide whether to wrap a function to its original columns
     */
    public ExpressionOrigin findFromSingleChildExpr(BaseExpression childExpression, BaseScope childScope, String... funcNames) {
        // A missing child contributes nothing instead of failing.
        if (Objects.isNull(childExpression)) {
            return ExpressionOrigin.empty();
        }

        // Also caches the child's origin on the child node.
        ExpressionOrigin childExpressionOrigin = childExpression.genOriginThenSet(childScope);

        // Without function names the child's lists are reused as they are, without merging.
        if (funcNames.length == 0) {
            return new ExpressionOrigin(childExpressionOrigin.getAliasListInChildScope(), childExpressionOrigin.getMergedOriginalList());
        }

        // With function names, columns are first merged by OriginalColumnUtils and then each is
        // copied with the names added.
        List<OriginalColumn> newOriginalColumnList = wrapFuncIfNeed(childExpressionOrigin.getMergedOriginalList().stream(), funcNames);

        return new ExpressionOrigin(childExpressionOrigin.getAliasListInChildScope(), newOriginalColumnList);
    }


    public boolean hasOriginalColumns() {
        // True only when the alias list is non-empty; original columns alone do not count.
        return Objects.nonNull(expressionOrigin)
                && !expressionOrigin.getAliasListInChildScope().isEmpty();
    }


    public List<OriginalColumn> getOriginalColumns() {
        // Returns an empty immutable list if no origin has been generated yet.
        return Objects.isNull(expressionOrigin) ? ImmutableList.of() : expressionOrigin.getMergedOriginalList();
    }

    /**
     * get origin from an expr collection, could be merged, and could decide whether to wrap a function
     */
    protected ExpressionOrigin findFromChildrenExpr(Collection<? extends BaseExpression> childrenClauseCollection, BaseScope childScope, String... funcNames) {
        // Children are evaluated in collection order, and each child keeps its own origin;
        // ExpressionOriginUtils does the merging and function wrapping.
        List<ExpressionOrigin> expressionOriginCollection = childrenClauseCollection.stream()
                .map(clause -> clause.genOriginThenSet(childScope))
                .collect(Collectors.toList());

        return ExpressionOriginUtils.mergeOrigin(expressionOriginCollection, funcNames);
    }

    /**
     * Zero names: plain copy, no merge. One name: merge, then add that name. Several: merge, then
     * add all names in the order given.
     */
    private List<OriginalColumn> wrapFuncIfNeed(Stream<OriginalColumn> originalColumnStream, String... funcNames) {
        List<OriginalColumn> finalOriginalColumns;
        switch (funcNames.length) {
            case 0:
                return originalColumnStream.collect(Collectors.toList());
            case 1:
                finalOriginalColumns = OriginalColumnUtils.merge(originalColumnStream)
                                            .map(originalColumn -> originalColumn.copyThenAddFunc(funcNames[0]))
                                            .collect(Collectors.toList());
                break;
            default:
                finalOriginalColumns = OriginalColumnUtils.merge(originalColumnStream)
                                            .map(originalColumn -> originalColumn.copyThenBatchAddFuncName(
                                                    Stream.of(funcNames).collect(Collectors.toList()))
                                            ).collect(Collectors.toList());
                break;
        }

        return finalOriginalColumns;
    }

    public ExpressionOrigin getExpressionOrigin() {
        return expressionOrigin;
    }

    public void setExpressionOrigin(ExpressionOrigin expressionOrigin) {
        this.expressionOrigin = expressionOrigin;
    }

    public ExpressionType getExpressionType() {
        return expressionType;
    }

}
