/*
 * Models OVERLAY(input PLACING replace FROM position [FOR length]). The three required operands
 * are fixed at construction, while the optional length is attached afterwards with setLength, so
 * it must be set before the node is walked or traced for it to count. getChildren and genOrigin
 * both branch on whether length is set and list the operands in source order. As a result,
 * visitors and origin tracing see the same three or four expressions.
 */
package com.rallavex.bigmeta.parse.ast.expression.dialect;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.FuncType;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

/**
 * OVERLAY(value1 PLACING value2 FROM value3 [FOR value4]) 表达式
 */
public class OverlayExpression extends BaseExpression {
    /** 输入字符串 */
    private final BaseExpression input;
    /** 替换为 */
    private final BaseExpression replace;
    /** 替换起始位置 */
    private final BaseExpression expressionPosition;

    /** 替换长度 */
    private BaseExpression length;

    public OverlayExpression(NodePosition nodePosition,
                             BaseExpression input, BaseExpression replace, BaseExpression position) {
        // Passes null as the expression type, so this node carries no ExpressionType constant.
        super(nodePosition, null);
        this.input = input;
        this.replace = replace;
        this.expressionPosition = position;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitOverlayExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        // Guava's ImmutableList.of rejects null elements, so input, replace and position must all
        // be non-null here; only length may be absent.
        if (Objects.nonNull(length)) {
            return ImmutableList.of(input, replace, expressionPosition, length);
        } else {
            return ImmutableList.of(input, replace, expressionPosition);
        }
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        if (Objects.nonNull(length)) {
            // Hands every present operand, in the same order as getChildren, to the base-class
            // helper together with the function name that FuncType builds from overlay.
            return findFromChildrenExpr(ImmutableList.of(input, replace, expressionPosition, length), childScope,
                    FuncType.SELF_DEFINED_FUNC.getName("overlay"));
        } else {
            return findFromChildrenExpr(ImmutableList.of(input, replace, expressionPosition), childScope,
                    FuncType.SELF_DEFINED_FUNC.getName("overlay"));
        }
    }

    public BaseExpression getInput() {
        return input;
    }

    public BaseExpression getReplace() {
        return replace;
    }

    public BaseExpression getExpressionPosition() {
        return expressionPosition;
    }

    public BaseExpression getLength() {
        return length;
    }

    public void setLength(BaseExpression length) {
        this.length = length;
    }
}
