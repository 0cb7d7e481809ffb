/*
 * Represents the OVER clause of a window function as an expression node. It holds the partition
 * keys and the sort items, plus an optional frame kept as raw text. Both getChildren and genOrigin
 * flatten the sort items down to their sort keys, so visitors and origin tracing see the partition
 * keys followed by the order keys, and never the SortItem wrappers or the frame. Instances come
 * from the constructor or the builder. The frame can only be set afterwards, through
 * setWindowFrame.
 */
package com.rallavex.bigmeta.parse.ast.expression;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.selectClause.SortItem;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.FuncType;
import com.rallavex.bigmeta.parse.util.ExpressionOriginUtils;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Per Over statement
 */
public class WindowExpression extends BaseExpression {

    /**
     * partition_by 对应的表达式对象列表
     */
    private final List<BaseExpression> partitionBy;

    /**
     * order_by 对应的排序项列表
     */
    private final List<SortItem> orderBy;

    /**
     * window_frame
     */
    private String windowFrame;


    /**
     * Assigns the given lists by reference. windowFrame starts out null, and neither this
     * constructor nor the builder can set it.
     */
    public WindowExpression(NodePosition nodePosition, ExpressionType expressionType,
                            List<BaseExpression> partitionBy, List<SortItem> orderBy) {
        super(nodePosition, expressionType);
        this.partitionBy = partitionBy;
        this.orderBy = orderBy;
    }

    /**
     * Double dispatch: hands this node and the caller's context to the visitor's window handler.
     */
    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitWindow(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        // Partition keys come first, then each sort key with its SortItem wrapper dropped. For
        // example, PARTITION BY a, b ORDER BY c gives [a, b, c]. Guava's builder rejects null, so
        // both lists and all their elements must be non-null here.
        ImmutableList.Builder<BaseExpression> builder = ImmutableList.builder();
        builder.addAll(partitionBy);
        builder.addAll(orderBy.stream().map(x -> x.getSortKey()).collect(Collectors.toList()));
        return builder.build();
    }

    /**
     * Partition keys and sort keys are traced in separate calls because they get different
     * function names. Partition keys get both the window-partition and window-over names, while
     * sort keys get the window-over name alone. The two resulting origins are then merged into
     * one.
     */
    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // partitionBy
        ExpressionOrigin partitionByExprOrigin = findFromChildrenExpr(partitionBy, childScope,
                FuncType.FUNC_WINDOW_PARTITION.getName(), FuncType.FUNC_WINDOW_OVER.getName());

        // orderBy
        ExpressionOrigin orderByExprOrigin = findFromChildrenExpr(
                orderBy.stream().map(x -> x.getSortKey()).collect(Collectors.toList()), childScope,
                FuncType.FUNC_WINDOW_OVER.getName());

        return ExpressionOriginUtils.mergeOrigin(ImmutableList.of(partitionByExprOrigin, orderByExprOrigin));
    }

    public static WindowExpressionBuilder builder() {
        return new WindowExpressionBuilder();
    }

    public List<BaseExpression> getPartitionBy() {
        return this.partitionBy;
    }

    public List<SortItem> getOrderBy() {
        return this.orderBy;
    }

    public String getWindowFrame() {
        return this.windowFrame;
    }

    /**
     * The frame is plain text that plays no part in getChildren or genOrigin, so changing it
     * alters neither the child list nor the traced origin.
     */
    public void setWindowFrame(String windowFrame) {
        this.windowFrame = windowFrame;
    }

    /**
     * Fluent builder mirroring the constructor. Unset fields reach the constructor as null, and
     * nothing here checks them or sets a window frame.
     */
    public static class WindowExpressionBuilder {
        private NodePosition nodePosition;
        private ExpressionType type;
        private List<BaseExpression> partitionBy;
        private List<SortItem> orderBy;

        WindowExpressionBuilder() {

        }

        public WindowExpressionBuilder nodePosition(NodePosition nodePosition) {
            this.nodePosition = nodePosition;
            return this;
        }

        public WindowExpressionBuilder type(ExpressionType type) {
            this.type = type;
            return this;
        }

        public WindowExpressionBuilder partitionBy(List<BaseExpression> partitionBy) {
            this.partitionBy = partitionBy;
            return this;
        }

        public WindowExpressionBuilder orderBy(List<SortItem> orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public WindowExpression build() {
            return new WindowExpression(nodePosition, type,
                    partitionBy, orderBy);
        }

        @Override
        public String toString() {
            return "WindowExpression.WindowExpressionBuilder(nodePosition=" + this.nodePosition + ", type="
                    + this.type + ", partitionBy=" + this.partitionBy + ", orderBy=" + this.orderBy + ")";
        }
    }
}
