/*
 * Generic visitor over the expression tree, with result type R and a caller-chosen context C
 * passed unchanged into every call. visit hands the node this visitor and the context through
 * accept, and the node calls back into one of the type-specific methods. Most of these methods,
 * unless overridden, descend with visitChildren, so a plain subclass walks the tree depth-first
 * and ends with null. Subclasses shape the result by overriding defaultResult and aggregateResult,
 * which visitChildren folds over the children in list order, and by overriding the methods for the
 * node types they care about.
 */
package com.rallavex.bigmeta.parse.ast.expression.visitor;

import com.rallavex.bigmeta.parse.ast.expression.AllColumnsExpression;
import com.rallavex.bigmeta.parse.ast.expression.ArithmeticBinaryExpression;
import com.rallavex.bigmeta.parse.ast.expression.ArithmeticUnaryExpression;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.BetweenExpression;
import com.rallavex.bigmeta.parse.ast.expression.CaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.CastExpression;
import com.rallavex.bigmeta.parse.ast.expression.ComparisonExpression;
import com.rallavex.bigmeta.parse.ast.expression.ComparisonRangeExpression;
import com.rallavex.bigmeta.parse.ast.expression.DistinctFromExpression;
import com.rallavex.bigmeta.parse.ast.expression.FixedPostExpression;
import com.rallavex.bigmeta.parse.ast.expression.FunctionExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.LiteralExpression;
import com.rallavex.bigmeta.parse.ast.expression.LogicalBinaryExpression;
import com.rallavex.bigmeta.parse.ast.expression.NotExpression;
import com.rallavex.bigmeta.parse.ast.expression.ScopeExpression;
import com.rallavex.bigmeta.parse.ast.expression.SetOperationExpression;
import com.rallavex.bigmeta.parse.ast.expression.UnsupportedExpression;
import com.rallavex.bigmeta.parse.ast.expression.WhenExpression;
import com.rallavex.bigmeta.parse.ast.expression.WindowExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ArrayExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ArrowheadExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.AtTimeZoneExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.CoalesceExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ConcatExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ExtractExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.FilterExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.LambdaExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.NamedExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.OverlayExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.PositionExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ReservedKeywordForFunctionExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.RowConstructorExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.SubScriptExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.SubStringExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.TrimExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.TypeConstructorExpression;

import java.util.List;
import java.util.Objects;

public class BaseExpressionVisitor<R, C> {

    /**
     * A null node yields null at once rather than defaultResult, so a null child inside a list is
     * skipped without a call to accept; its null result still passes through aggregateResult in
     * visitChildren.
     */
    public R visit(BaseExpression baseExpression, C context) {
        if (Objects.isNull(baseExpression)) {
            return null;
        }
        return baseExpression.accept(this, context);
    }

    /**
     * Folds the children in list order: the running value starts at defaultResult and each child's
     * visit result is merged in by aggregateResult. A null child list returns null while an empty
     * list returns defaultResult, and the two differ once defaultResult is overridden. Example
     * with a counting subclass whose defaultResult is 0 and whose aggregateResult adds: three
     * children each returning 1 give 0+1+1+1 = 3.
     */
    protected R visitChildren(BaseExpression baseExpression, C context) {
        List<? extends BaseExpression> children = baseExpression.getChildren();
        if (children == null) {
            return null;
        }
        R result = defaultResult();
        for (BaseExpression child : children) {
            result = aggregateResult(result, visit(child, context));
        }
        return result;
    }

    /**
     * Seed value for visitChildren and the value that leaf nodes return. It is null here, so a
     * subclass that aggregates with arithmetic or collections should override it with an identity
     * value such as 0 or an empty list.
     */
    protected R defaultResult() {
        return null;
    }

    /**
     * Keeps only the newest child result, so with the defaults visitChildren returns whatever the
     * last child produced. Children yielding A, B, C give C, and an earlier non-null result is
     * lost if the last child yields null.
     */
    protected R aggregateResult(R aggregate, R nextResult) {
        return nextResult;
    }

    /**
     * Each type-specific method below visits the node's children by default. An override that
     * handles a node type must call visitChildren itself if nodes beneath it should still be
     * reached; otherwise that whole subtree is cut off.
     */
    public R visitArithmeticBinaryExpression(ArithmeticBinaryExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitArithmeticUnaryExpression(ArithmeticUnaryExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitComparisonExpression(ComparisonExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitWindow(WindowExpression windowExpression, C context) {
        return this.visitChildren(windowExpression, context);
    }

    public R visitFunction(FunctionExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitCast(CastExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitIdentifier(IdentifierExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitLogicalBinaryExpression(LogicalBinaryExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitCaseExpression(CaseExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitComparisonRangeExpression(ComparisonRangeExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitWhenExpression(WhenExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    /**
     * Takes the same CaseExpression type as visitCaseExpression and behaves the same by default.
     * Which of the two a node reaches is decided by its accept method, so overriding only one of
     * them may miss case nodes routed to the other.
     */
    public R visitSearchedCaseExpression(CaseExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitBetweenPredicate(BetweenExpression betweenExpression, C context) {
        return this.visitChildren(betweenExpression, context);
    }

    public R visitScopeExpression(ScopeExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    /**
     * Literals are treated as leaves: their children are not consulted and the seed value is
     * returned, so a subclass that collects values from leaves must override this method.
     */
    public R visitLiteral(LiteralExpression literalExpression, C context) {
        return defaultResult();
    }

    /**
     * Unsupported nodes are still descended into, so any children such a node reports are visited
     * like those of any other node.
     */
    public R visitUnsupportedExpression(UnsupportedExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    /**
     * The all-columns node is a leaf here as well and returns the seed without looking at
     * children.
     */
    public R visitStarExpression(AllColumnsExpression allColumnsExpression, C context) {
        return defaultResult();
    }

    public R visitFixedPostExpression(FixedPostExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitArrayExpression(ArrayExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitArrowheadExpression(ArrowheadExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitAtTimeZoneExpression(AtTimeZoneExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitLambdaExpression(LambdaExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitSubScriptExpression(SubScriptExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitSubStringExpression(SubStringExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitReservedKeywordForFunctionExpression(ReservedKeywordForFunctionExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitExtractExpression(ExtractExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitConcatExpression(ConcatExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitTypeConstructorExpression(TypeConstructorExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitPositionExpression(PositionExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitRowConstructorExpression(RowConstructorExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitFilterExpression(FilterExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitNotExpression(NotExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitDistinctFromExpression(DistinctFromExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitNamedExpression(NamedExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitTrimExpression(TrimExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitOverlayExpression(OverlayExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitSetOperationExpression(SetOperationExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

    public R visitCoalesceExpression(CoalesceExpression expression, C context) {
        return this.visitChildren(expression, context);
    }

}
