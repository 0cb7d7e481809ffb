package com.rallavex.bigmeta.lineage.visitor;

import com.rallavex.bigmeta.lineage.visitor.context.CaliberExpressionBuildContext;

/**
 * Expression formatter whose context is the caliber build context, the base of the caliber
 * formatters that override single node kinds with that context.
 */
public class ExpressionFormatter extends com.rallavex.bigmeta.parse.ast.visitor.ExpressionFormatter<CaliberExpressionBuildContext> {
}
