/*
 * Declares an empty class with no fields, methods or base type.
 */
package com.rallavex.bigmeta.parse.ast.expression;

public class StringLiteralExpression {}
