/*
 * Walks a tree of scopes by double dispatch: visit hands the scope to its own accept, which calls
 * back the matching visit method for that scope kind. Each of those methods by default visits
 * every child with the same context. Child results are folded with aggregateResult, starting from
 * defaultResult. Subclasses override those two hooks to combine results, and override single visit
 * methods to act on one scope kind.
 */
package com.rallavex.bigmeta.parse.ast.scope.visitor;

import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.scope.input.LateralViewScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ScanScope;
import com.rallavex.bigmeta.parse.ast.scope.input.TableFunctionScope;
import com.rallavex.bigmeta.parse.ast.scope.input.UnionScope;
import com.rallavex.bigmeta.parse.ast.scope.output.CreateAsScope;
import com.rallavex.bigmeta.parse.ast.scope.output.InsertScope;
import com.rallavex.bigmeta.parse.ast.scope.output.MultipleInsertScope;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class BaseScopeVisitor<R, C>{

  public R visit(BaseScope baseScope, C context) {
    return baseScope.accept(this, context);
  }

  protected R visitChildren(BaseScope baseScope, C context) {
    return visitChildren(baseScope, defaultResult(), context);
  }

  /**
   * Visits only the children that appear as keys in the map, each with its own context, so any
   * child absent from the map is skipped. A null or empty child list returns defaultResult()
   * rather than currentResult.
   */
  protected R visitChildren(BaseScope baseScope, R currentResult, Map<BaseScope, C> baseScopeRefContext){
    List<? extends BaseScope> children = baseScope.getChildren();
    if (CollectionUtils.isEmpty(children)) {
      return defaultResult();
    }
    R result = currentResult;

    for (BaseScope child : children) {
      if (baseScopeRefContext.containsKey(child)) {
        result = aggregateResult(result, visit(child, baseScopeRefContext.get(child)));
      }
    }
    return result;
  }


  /**
   * Visits every child in list order with one shared context. With the default aggregateResult,
   * children A then B give just the result of visiting B.
   */
  protected R visitChildren(BaseScope baseScope, R currentResult, C context){
    List<? extends BaseScope> children = baseScope.getChildren();
    if (CollectionUtils.isEmpty(children)) {
      return defaultResult();
    }
    R result = currentResult;
    for (BaseScope child:children){
      result = aggregateResult(result,visit(child, context));
    }
    return result;
  }

  protected R defaultResult() {
    return null;
  }

  /**
   * The default fold drops the aggregate and keeps the newest child's result.
   */
  protected R aggregateResult(R aggregate, R nextResult) {
    return nextResult;
  }

  public R visitProjectScope(ProjectScope projectScope, C context) {
    return visitChildren(projectScope, context);
  }

  public R visitJoinScope(JoinScope joinScope, C context) {
    return visitChildren(joinScope, context);
  }

  public R visitScanScope(ScanScope scanScope, C context) {
    return visitChildren(scanScope, context);
  }

  public R visitUnionScope(UnionScope unionScope, C context){
    return visitChildren(unionScope, context);
  }

  public R visitInsertScope(InsertScope insertScope, C context) {
    return visitChildren(insertScope, context);
  }

  public R visitCreateAsScope(CreateAsScope createAsScope, C context){
    return visitChildren(createAsScope, context);
  }

  public R visitLateralViewScope(LateralViewScope lateralViewScope, C context) {
    return visitChildren(lateralViewScope, context);
  }

  public R visitMultipleInsertScope(MultipleInsertScope multipleInsertScope, C context) {
    return visitChildren(multipleInsertScope, context);
  }

  public R visitTableFunctionScope(TableFunctionScope tableFunctionScope, C context) {
    return visitChildren(tableFunctionScope, context);
  }
}
