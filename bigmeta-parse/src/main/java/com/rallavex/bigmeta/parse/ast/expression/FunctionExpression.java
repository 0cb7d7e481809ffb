/*
 * Represents a function call node with a name, an argument list, an optional window clause, and
 * several flags and strings that are all mutable through Lombok setters. getChildren lists the
 * arguments and then the window, skipping whichever is absent. genOrigin has two paths. A star
 * call takes every held column key of the child scope plus that scope's original columns.
 * Otherwise the window origin and the argument origin are traced separately, with the arguments
 * tagged by a self-defined function name built from the call name, and the two are then merged.
 * The builder sets only the five constructor fields, so distinct, hasStar and the three strings
 * must be assigned afterwards.
 */
package com.rallavex.bigmeta.parse.ast.expression;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.FuncType;
import com.rallavex.bigmeta.parse.util.ExpressionOriginUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.commons.collections4.CollectionUtils;

@Getter
@Setter
public class FunctionExpression extends BaseExpression {
    /**
     * All fields here are non-final and have setters, unlike the operands of the comparison nodes,
     * so any of them can be replaced after construction.
     */
    private String name;
    private List<BaseExpression> arguments;
    private WindowExpression windowExpression;
    private boolean distinct;
    private boolean hasStar;
    private String dereferenceIdentifier;
    private String selectIndex;
    private String starPrefix;


    public FunctionExpression(NodePosition nodePosition, ExpressionType type, String name, List<BaseExpression> arguments, WindowExpression windowExpression) {
        super(nodePosition, type);
        this.name = name;
        this.windowExpression = windowExpression;
        this.arguments = arguments;
    }

    /**
     * Constructor for calls that have no arguments and no window; both stay null, which
     * getChildren and genOrigin accept.
     */
    public FunctionExpression(NodePosition nodePosition, ExpressionType type, String name) {
        this(nodePosition, type, name, null, null);
    }

    @Override
    public <R,C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitFunction(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        ImmutableList.Builder<BaseExpression> builder = ImmutableList.builder();
        // CollectionUtils.isNotEmpty is true only for a non-null, non-empty list, so a null or
        // empty argument list adds nothing to the children.
        if (CollectionUtils.isNotEmpty(arguments)) {
            builder.addAll(arguments);
        }
        if (Objects.nonNull(windowExpression)) {
            builder.add(windowExpression);
        }
        return builder.build();
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // A star call short-circuits here and ignores both the arguments and the window. The
        // origin maps childScope to the column key set of its held columns, and ImmutableMap.of
        // rejects a null key, so childScope must be non-null on this path.
        if (hasStar) {
            return new ExpressionOrigin(ImmutableMap.of(childScope, childScope.getHoldColumns().columnKeySet()), childScope.getOriginalColumns());
        }

        // Both origins start empty, so a missing window or a missing argument list contributes
        // nothing to the merge.
        ExpressionOrigin argumentsExpressionOrigin = ExpressionOrigin.empty();
        ExpressionOrigin windowExpressionOrigin = ExpressionOrigin.empty();
        if (Objects.nonNull(windowExpression)) {
            windowExpressionOrigin = findFromSingleChildExpr(windowExpression, childScope);
        }
        if (Objects.nonNull(arguments)) {
            // Only null is checked here, so an empty argument list is still passed to
            // findFromChildrenExpr. The tag name is derived from this call's name through
            // SELF_DEFINED_FUNC.getName(name).
            argumentsExpressionOrigin = findFromChildrenExpr(arguments, childScope, FuncType.SELF_DEFINED_FUNC.getName(name));
        }
        // The merge adds no function names of its own; the window origin gets no tag at this
        // level, and the arguments keep the self-defined function name they were given above.
        return ExpressionOriginUtils.mergeOrigin(ImmutableList.of(windowExpressionOrigin, argumentsExpressionOrigin));
    }

    public static FunctionExpressionBuilder builder() {
        return new FunctionExpressionBuilder();
    }

    /**
     * Builder covering only the constructor arguments; distinct, hasStar, dereferenceIdentifier,
     * selectIndex and starPrefix keep their defaults until set on the built node.
     */
    @ToString
    public static class FunctionExpressionBuilder {
        private NodePosition nodePosition;
        private ExpressionType type;
        private String name;
        private List<BaseExpression> arguments;
        private WindowExpression windowExpression;

        FunctionExpressionBuilder() {
        }

        public FunctionExpressionBuilder nodePosition(NodePosition nodePosition) {
            this.nodePosition = nodePosition;
            return this;
        }

        public FunctionExpressionBuilder type(ExpressionType type) {
            this.type = type;
            return this;
        }

        public FunctionExpressionBuilder name(String name) {
            this.name = name;
            return this;
        }

        public FunctionExpressionBuilder arguments(List<BaseExpression> arguments) {
            this.arguments = arguments;
            return this;
        }

        public FunctionExpressionBuilder windowExpression(WindowExpression windowExpression) {
            this.windowExpression = windowExpression;
            return this;
        }

        public FunctionExpression build() {
            return new FunctionExpression(this.nodePosition, this.type, this.name, this.arguments, this.windowExpression);
        }

    }

}
