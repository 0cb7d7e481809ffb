/*
 * Declares a formatter over String contexts with no overrides.
 */
package com.rallavex.bigmeta.biz.caliber.visitor;

import com.rallavex.bigmeta.parse.ast.visitor.ExpressionFormatter;

public class ExpressionFunctionVisitor extends ExpressionFormatter<String> {
}
