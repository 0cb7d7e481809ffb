/*
 * Models a lambda such as x -> x + 1, with a list of parameter expressions on the left and a body
 * expression on the right. getChildren lists the body first, then the parameters. Origin tracing
 * looks up the body and the parameters separately, with no function name, and merges the two
 * results under the self-defined "lambda" name.
 */
package com.rallavex.bigmeta.parse.ast.expression.dialect;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.FuncType;
import com.rallavex.bigmeta.parse.util.ExpressionOriginUtils;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

public class LambdaExpression extends BaseExpression {

    private final List<BaseExpression> left;
    private final BaseExpression right;

    public LambdaExpression(NodePosition nodePosition, List<BaseExpression> left, BaseExpression right) {
        super(nodePosition, ExpressionType.LAMBDA);
        this.left = left;
        this.right = right;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitLambdaExpression(this, context);
    }

    /**
     * Body before parameters: (x, y) -> x + y gives [x + y, x, y]. Guava's builder throws if the
     * body, the parameter list or any parameter is null.
     */
    @Override
    public List<? extends BaseExpression> getChildren() {
        ImmutableList.Builder<BaseExpression> builder = ImmutableList.builder();
        builder.add(right);
        builder.addAll(left);

        return builder.build();
    }

    /**
     * Each side falls back to an empty origin when it is absent, so a missing parameter list still
     * lets the body be traced. The lambda name is passed only to the final merge, not to either
     * per-side lookup.
     */
    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // Lambda(x -> x + 1)
        // 1. 右侧表达式
        ExpressionOrigin bodyOrigin = ExpressionOrigin.empty();
        if (Objects.nonNull(right)) {
            bodyOrigin = findFromSingleChildExpr(right, childScope);
        }
        // 2. 左侧表达式列表
        ExpressionOrigin parametersOrigin = ExpressionOrigin.empty();
        if (Objects.nonNull(left)) {
            parametersOrigin = findFromChildrenExpr(left, childScope);
        }
        // 3. 合并
        return ExpressionOriginUtils.mergeOrigin(ImmutableList.of(bodyOrigin, parametersOrigin),
                FuncType.SELF_DEFINED_FUNC.getName("lambda"));
    }

    public List<BaseExpression> getLeft() {
        return this.left;
    }

    public BaseExpression getRight() {
        return this.right;
    }
}
