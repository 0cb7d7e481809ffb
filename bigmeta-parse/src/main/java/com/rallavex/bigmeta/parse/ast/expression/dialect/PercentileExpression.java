/*
 * Declares an empty class with no fields, methods or declared supertype.
 */
package com.rallavex.bigmeta.parse.ast.expression.dialect;

public class PercentileExpression {
}
