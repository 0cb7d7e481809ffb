package com.rallavex.bigmeta.lineage.visitor;

import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;

import java.util.List;

/**
 * Collects every column reference of an expression, in the order they appear, into the list given
 * as context.
 */
public class IdentifierCollectVisitor extends BaseExpressionVisitor<Void, List<IdentifierExpression>> {

    @Override
    public Void visitIdentifier(IdentifierExpression expression, List<IdentifierExpression> context) {
        context.add(expression);
        return null;
    }
}
