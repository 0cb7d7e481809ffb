/*
 * Pairs a semantic expression result with the function types collected while producing it;
 * funcTypes starts empty rather than null.
 */
package com.rallavex.bigmeta.biz.caliber.context;

import com.rallavex.bigmeta.parse.enums.FuncType;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class SemanticExpressionScopeResult {

    private SemanticExpressionResult semanticExpressionResult;

    private List<FuncType> funcTypes = new ArrayList<>();

}
