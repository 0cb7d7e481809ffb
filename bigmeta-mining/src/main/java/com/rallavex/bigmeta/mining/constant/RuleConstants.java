/*
 * Holds text pieces and String.format templates for writing rule expressions as strings: quote
 * marks, a comma, a bracketed collection, a parenthesized group, and binary, method and operator
 * call shapes, including Aviator calls.
 */
package com.rallavex.bigmeta.mining.constant;

/**
 * For example, BINARY_EXPR_FMT formatted with "a", ">", "1" gives "a > 1", and METHOD_EXPR_FMT
 * with "f", "x", "y" gives "f(x, y)".
 */
public class RuleConstants {
	//字符串空格
	public static final String EMPTY_CHAR = "";
	public static final String BLANK_CHAR = " ";

	//双引号
	public static final String DOUBLE_QUOTATION = "\"";
	//单引号
	public static final String SINGLE_QUOTATION = "'";

	//简单二元表达式
	public static final String BINARY_EXPR_FMT = "%s %s %s";
	//中括号
	public static final String COLLECTION_EXPR = "[ %s ]";
	//逗号
	public static final String COMMA = ",";

	//多项式表达式
	public static final String MULTI_EXPR_FMT = "(%s)";
	//方法表达式
	public static final String METHOD_EXPR_FMT = "%s(%s, %s)";
	//运算符表达式
	public static final String OPERATOR_EXPR_FMT = "OperatorRegistry.lookupRelationalOperator(\"%s\").invoke(%s, %s)";
	//aviator运算符表达式
	public static final String AVIATOR_OPERATOR_EXPR_FMT = "RulesUtils.execute(\"%s\", %s, %s)";
	//aviator string列表表达式
	public static final String AVIATOR_LIST_EXPR = "seq.list(%s)";
	private RuleConstants(){
	}
}
