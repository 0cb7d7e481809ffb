/*
 * Carries the semantic result for each query clause (select, where, having, group), a scope type
 * and the function types found.
 */
package com.rallavex.bigmeta.biz.caliber.context;

import com.rallavex.bigmeta.parse.enums.FuncType;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class BizCaliberResult {

    private SemanticExpressionResult selectExpression;

    private SemanticExpressionResult whereExpression;

    private SemanticExpressionResult havingExpression;

    private SemanticExpressionResult groupExpression;

    private String sqlScopeType;

    private List<FuncType> funcTypes = new ArrayList<>();
}
