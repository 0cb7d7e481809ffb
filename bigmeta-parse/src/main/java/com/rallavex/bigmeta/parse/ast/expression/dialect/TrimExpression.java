/*
 * Represents TRIM([LEADING | TRAILING | BOTH] characters FROM source), with no ExpressionType
 * assigned. Only the source string is required at construction; the characters to strip and the
 * trim option are attached afterwards through setters. getChildren puts the characters before the
 * source when they are set. genOrigin traces origin from exactly those children under the trim
 * function name.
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
 * @Description
 * 1. TRIM ( [ { LEADING | TRAILING | BOTH } 'characters' ] FROM srcStr )
 */
public class TrimExpression extends BaseExpression {
    private final BaseExpression srcStr;

    private BaseExpression trimStr;
    /**
     * Kept as a plain string and never read by getChildren or genOrigin, so it affects neither
     * traversal nor tracing.
     */
    private String trimOption; //trim选项

    public TrimExpression(NodePosition position, BaseExpression srcStr) {
        super(position, null);
        this.srcStr = srcStr;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitTrimExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        // For TRIM(BOTH 'x' FROM col) with trimStr set, the children are 'x' then col; without
        // characters, the only child is col.
        if (Objects.nonNull(this.trimStr)) {
            return ImmutableList.of(this.trimStr, this.srcStr);
        }

        return ImmutableList.of(this.srcStr);
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        if (Objects.nonNull(this.trimStr)) {
            return findFromChildrenExpr(this.getChildren(), childScope, FuncType.SELF_DEFINED_FUNC.getName("trim"));
        }

        return findFromChildrenExpr(this.getChildren(),
            childScope, FuncType.SELF_DEFINED_FUNC.getName("trim"));
    }

    public BaseExpression getSrcStr() {
        return srcStr;
    }

    public BaseExpression getTrimStr() {
        return trimStr;
    }

    public String getTrimOption() {
        return trimOption;
    }

    public void setTrimStr(BaseExpression trimStr) {
        this.trimStr = trimStr;
    }

    public void setTrimOption(String trimOption) {
        this.trimOption = trimOption;
    }
}
