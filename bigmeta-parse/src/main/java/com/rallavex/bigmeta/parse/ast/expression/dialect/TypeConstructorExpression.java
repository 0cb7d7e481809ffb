/*
 * Represents a typed literal such as a DATE literal, typed TYPE_CONSTRUCTOR, holding the operand
 * expression and the type name as a plain string. The operand is the sole child, and genOrigin
 * traces origin from it alone under the type_constructor function name. The type string is exposed
 * through getType but takes part in neither traversal nor tracing.
 */
package com.rallavex.bigmeta.parse.ast.expression.dialect;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.FuncType;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * @Description
 * 1. 类型构造函数的表达式，如 DATE '2020-05-17'
 */
public class TypeConstructorExpression extends BaseExpression{
    private final BaseExpression identifier;
    private final String type;

    public TypeConstructorExpression(NodePosition nodePosition, BaseExpression identifier, String type) {
        super(nodePosition, ExpressionType.TYPE_CONSTRUCTOR);
        this.identifier = identifier;
        this.type = type;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitTypeConstructorExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        // Guava's ImmutableList.of rejects null, so identifier must be non-null for getChildren to
        // return.
        return ImmutableList.of(this.identifier);
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // Calls the single-child helper with a function name, whereas NamedExpression calls it
        // without one.
        return findFromSingleChildExpr(this.identifier, childScope,
            FuncType.SELF_DEFINED_FUNC.getName("type_constructor"));
    }

    public BaseExpression getIdentifier() {
        return identifier;
    }

    public String getType() {
        return type;
    }
}
