/*
 * Converts parsed SQL expression trees into readable business-language text, mostly Chinese
 * phrasing, for describing a metric's definition. Each visit method visits its child expressions
 * first. It then joins their bizExpression strings into new text and merges their remarks into the
 * result it returns. An identifier is resolved by passing the matching child scope to the scope
 * visitor held in the context, and that scope visitor receives this visitor back through a scope
 * context, so expression and scope visiting recurse into each other. Source tables found along the
 * way are added to the shared context. Several methods return the left child's result object,
 * changed in place, rather than a new one.
 */
package com.rallavex.bigmeta.biz.caliber.visitor;

import com.rallavex.bigmeta.biz.caliber.context.SemanticExpressionContext;
import com.rallavex.bigmeta.biz.caliber.context.SemanticExpressionResult;
import com.rallavex.bigmeta.biz.caliber.context.SemanticExpressionScopeContext;
import com.rallavex.bigmeta.biz.caliber.context.SemanticExpressionScopeResult;
import com.rallavex.bigmeta.parse.ast.common.BaseColumn;
import com.rallavex.bigmeta.parse.ast.common.BaseTable;
import com.rallavex.bigmeta.parse.ast.expression.ArithmeticBinaryExpression;
import com.rallavex.bigmeta.parse.ast.expression.ArithmeticUnaryExpression;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.BetweenExpression;
import com.rallavex.bigmeta.parse.ast.expression.CaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.CastExpression;
import com.rallavex.bigmeta.parse.ast.expression.ComparisonExpression;
import com.rallavex.bigmeta.parse.ast.expression.ComparisonRangeExpression;
import com.rallavex.bigmeta.parse.ast.expression.FixedPostExpression;
import com.rallavex.bigmeta.parse.ast.expression.FunctionExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.LiteralExpression;
import com.rallavex.bigmeta.parse.ast.expression.LogicalBinaryExpression;
import com.rallavex.bigmeta.parse.ast.expression.ScopeExpression;
import com.rallavex.bigmeta.parse.ast.expression.WhenExpression;
import com.rallavex.bigmeta.parse.ast.expression.WindowExpression;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.selectClause.SortItem;
import com.rallavex.bigmeta.parse.enums.ExpressionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Each visit returns one result: its bizExpression is the text for that node, and its remarks
 * collect notes from resolved columns. The type parameters bind this result type and context type
 * to the base visitor's dispatch.
 */
public class SemanticExpressionVisitor extends BaseExpressionVisitor<SemanticExpressionResult, SemanticExpressionContext> {

    @Override
    public SemanticExpressionResult visitArithmeticBinaryExpression(ArithmeticBinaryExpression expression, SemanticExpressionContext context) {
        // Both sides are visited before any text is built, so the left side's remarks come first
        // and the right side's are appended after them.
        SemanticExpressionResult left = visit(expression.getLeft(), context);
        SemanticExpressionResult right = visit(expression.getRight(), context);

        // 增加括号优化可读性
        String bizStr = "（" + left.getBizExpression() + getBizExpressionType(expression.getExpressionType()) + right.getBizExpression() + "）";

        // The left result object is reused as the return value. Its text is replaced by the whole
        // expression in full-width parentheses and the right side's remarks are merged in, so the
        // left child's original text does not survive.
        left.setBizExpression(bizStr);
        left.addRemarks(right.getRemarks());
        return left;
    }

    @Override
    public SemanticExpressionResult visitArithmeticUnaryExpression(ArithmeticUnaryExpression expression, SemanticExpressionContext context) {
        SemanticExpressionResult value = visit(expression.getValue(), context);
        // The operator text goes directly before the operand. For types outside the explicit cases
        // of getBizExpressionType, that text is the type name padded with one space on each side.
        String bizStr = getBizExpressionType(expression.getExpressionType()) + value.getBizExpression();
        value.setBizExpression(bizStr);
        return value;
    }

    @Override
    public SemanticExpressionResult visitComparisonExpression(ComparisonExpression expression, SemanticExpressionContext context) {
        // No parentheses are added here, unlike the arithmetic case. For example, left a, EQUALS
        // and right 1 give 'a = 1'.
        SemanticExpressionResult left = visit(expression.getLeft(), context);
        SemanticExpressionResult right = visit(expression.getRight(), context);

        StringBuilder caliberExpression = new StringBuilder();
        caliberExpression.append(left.getBizExpression());
        caliberExpression.append(getBizExpressionType(expression.getExpressionType()));
        caliberExpression.append(right.getBizExpression());

        // As in the arithmetic case, the left result is changed in place and returned with the
        // right side's remarks merged in.
        left.setBizExpression(caliberExpression.toString());
        left.addRemarks(right.getRemarks());

        return left;
    }

    /**
     * Maps an operator type to the text placed between or after operands. Comparisons get symbols
     * with spaces around them. The null and boolean tests get suffixes with no leading space, so
     * they attach directly to the operand. AND and OR return the bare name because callers add
     * spacing themselves. Any other type returns its name padded by single spaces.
     */
    private String getBizExpressionType(ExpressionType expressionType) {
        String bizStr;
        switch(expressionType) {
            case EQUALS:
                bizStr = " = ";
                break;
            case NOT_EQUALS:
                bizStr = " != ";
                break;
            case LESS_THAN_OR_EQUAL:
                bizStr = " <= ";
                break;
            case LESS_THAN:
                bizStr = " < ";
                break;
            case GREATER_THAN:
                bizStr = " > ";
                break;
            case GREATER_THAN_OR_EQUAL:
                bizStr = " >= ";
                break;
            case IS_NULL:
                bizStr = "为空";
                break;
            case IS_TRUE:
                bizStr = "为true";
                break;
            case IS_FALSE:
                bizStr = "为false";
                break;
            case AND:
            case OR:
                bizStr = expressionType.getName();
                break;
            default:
                bizStr = " " + expressionType.getName() + " ";
        }
        return bizStr;
    }

    @Override
    public SemanticExpressionResult visitWindow(WindowExpression windowExpression, SemanticExpressionContext context) {

        // A fresh result is used because no single child result fits; it gathers remarks from
        // every partition key and every order key.
        SemanticExpressionResult result = new SemanticExpressionResult();
        StringBuilder caliberExpression = new StringBuilder();
        caliberExpression.append("OVER").append(" ").append("(");
        if(CollectionUtils.isNotEmpty(windowExpression.getPartitionBy())) {
            caliberExpression.append("PARTITION BY").append(" ");
            for (BaseExpression baseExpression : windowExpression.getPartitionBy()) {
                SemanticExpressionResult partitionResult = visit(baseExpression, context);
                result.addRemarks(partitionResult.getRemarks());
                caliberExpression.append(partitionResult.getBizExpression());
                caliberExpression.append(",").append(" ");
            }
            // Only the comma is removed. The trailing space stays to separate the list from a
            // following ORDER BY, or from the closing parenthesis when there is none.
            caliberExpression.delete(caliberExpression.length() - 2, caliberExpression.length() - 1);
        }
        if(CollectionUtils.isNotEmpty(windowExpression.getOrderBy())) {
            caliberExpression.append("ORDER BY").append(" ");
            for (SortItem sortItem : windowExpression.getOrderBy()) {
                SemanticExpressionResult orderResult = visit(sortItem.getSortKey(), context);
                result.addRemarks(orderResult.getRemarks());
                caliberExpression.append(orderResult.getBizExpression());
                // The ordering is printed only when it is set and is not NONE, using its string
                // form; for example, key c with DESC gives 'c DESC'.
                if(Objects.nonNull(sortItem.getOrdering()) && sortItem.getOrdering() != SortItem.Ordering.NONE) {
                    caliberExpression.append(" ").append(sortItem.getOrdering());
                }
                caliberExpression.append(",").append(" ");
            }
            // Here both the comma and the space are removed. Trace for PARTITION BY a, b and ORDER
            // BY c DESC: 'OVER (PARTITION BY a, b, ' loses its comma and becomes 'OVER (PARTITION
            // BY a, b '. 'ORDER BY c DESC, ' then loses two characters, and the final text is
            // 'OVER (PARTITION BY a, b ORDER BY c DESC)'.
            caliberExpression.delete(caliberExpression.length() - 2, caliberExpression.length());
        }
        caliberExpression.append(")");

        result.setBizExpression(caliberExpression.toString());
        return result;
    }

    @Override
    public SemanticExpressionResult visitFunction(FunctionExpression expression, SemanticExpressionContext context) {
        SemanticExpressionResult result = new SemanticExpressionResult();
        StringBuilder caliberExpression = new StringBuilder();

        String funcName = expression.getName();
        // The branch is chosen by the lower-cased name but the original spelling is printed, so
        // 'SUM' and 'sum' take the same branch and each keeps its own case.
        String funcNameLower = funcName.toLowerCase();
        List<BaseExpression> expressions = expression.getArguments();
        switch (funcNameLower) {
            case "sum" :
            case "avg" :
            case "max" :
            case "min" :
            case "count" :
                // The five aggregates are written in SQL form followed by the statistic-value
                // suffix. For example, count DISTINCT over x gives 'count(DISTINCT x)的统计值', and a
                // star argument gives 'count(*)的统计值'.
                caliberExpression.append(funcName).append("(");
                if(expression.isDistinct()) {
                    caliberExpression.append("DISTINCT").append(" ");
                }
                if(expression.isHasStar()) {
                    caliberExpression.append("*").append(")");
                    caliberExpression.append("的统计值");
                } else {
                    functionExpressionArgBiz(expression, context, result, caliberExpression);
                    caliberExpression.append(")");
                    caliberExpression.append("的统计值");
                }
                break;
            case "rank" :
            case "dense_rank" :
            case "row_number" :
                // Ranking functions are printed with empty parentheses. Their arguments are not
                // visited, so they add no remarks.
                caliberExpression.append(funcName).append("(").append(")");
                break;
            case "if" :
                // The if form reads the condition, then-value and else-value by index 0, 1 and 2,
                // so it needs at least three arguments; any further arguments are ignored. It
                // renders, for example, '(如果a > 1，则为 x，否则为 y)'.
                SemanticExpressionResult ifValue = visit(expressions.get(0), context);
                String bizIf = ifValue.getBizExpression();
                result.addRemarks(ifValue.getRemarks());

                caliberExpression.append("(");

                caliberExpression.append("如果").append(bizIf);

                caliberExpression.append("，则为 ");
                SemanticExpressionResult if1 = visit(expressions.get(1), context);
                caliberExpression.append(if1.getBizExpression());
                result.addRemarks(if1.getRemarks());

                caliberExpression.append("，否则为 ");
                SemanticExpressionResult if2 = visit(expressions.get(2), context);
                result.addRemarks(if2.getRemarks());
                caliberExpression.append(if2.getBizExpression());

                caliberExpression.append(")");
                break;
            case "lag" :
            case "lead" :
            case "first_value" :
            case "last_value" :
            case "ntile" :
                // These functions print all their arguments in order, with no handling for
                // DISTINCT or a star argument.
                caliberExpression.append(funcName).append("(");
                functionExpressionArgBiz(expression, context, result, caliberExpression);
                caliberExpression.append(")");
                break;
            default:
                // Any other function is printed in SQL form with DISTINCT and star handling, but
                // without the statistic-value suffix.
                caliberExpression.append(funcName).append("(");
                if(expression.isDistinct()) {
                    caliberExpression.append("DISTINCT").append(" ");
                }
                if(expression.isHasStar()) {
                    caliberExpression.append("*").append(")");
                } else {
                    functionExpressionArgBiz(expression, context, result, caliberExpression);
                    caliberExpression.append(")");
                }
        }

        // A window clause, when present, is appended after a space in every branch, including the
        // aggregates and the if form.
        if(Objects.nonNull(expression.getWindowExpression())) {
            SemanticExpressionResult windowResult = visit(expression.getWindowExpression(), context);
            result.addRemarks(windowResult.getRemarks());
            caliberExpression.append(" ").append(windowResult.getBizExpression());
        }

        result.setBizExpression(caliberExpression.toString());
        return result;
    }

    /**
     * Appends each argument's text followed by a comma, then deletes the last character, so
     * arguments are joined by bare commas. An empty or null list appends nothing and deletes
     * nothing, which leaves the preceding '(' intact. Remarks from every argument are merged into
     * the caller's result.
     */
    private void functionExpressionArgBiz(FunctionExpression expression, SemanticExpressionContext context, SemanticExpressionResult result, StringBuilder caliberExpression) {
        if(CollectionUtils.isNotEmpty(expression.getArguments())) {
            for(BaseExpression argument : expression.getArguments()) {
                SemanticExpressionResult argumentValue = visit(argument, context);
                result.addRemarks(argumentValue.getRemarks());
                caliberExpression.append(argumentValue.getBizExpression());
                caliberExpression.append(",");
            }
            caliberExpression.deleteCharAt(caliberExpression.length() - 1);
        }
    }

    /**
     * Maps a lower-cased aggregate name to its Chinese label. Any other name is returned
     * unchanged.
     */
    private String aggregateFuncBiz(String funcNameLower){
        String bizFunc;
        switch(funcNameLower){
            case "sum":
                bizFunc = "总和";
                break;
            case "avg":
                bizFunc = "平均值";
                break;
            case "max":
                bizFunc = "最大值";
                break;
            case "min":
                bizFunc = "最小值";
                break;
            case "count":
                bizFunc = "总条数";
                break;
            default:
                bizFunc = funcNameLower;
        }
        return bizFunc;
    }

    @Override
    public SemanticExpressionResult visitCast(CastExpression expression,
                                              SemanticExpressionContext context) {
        // A cast adds no text of its own: only the inner expression is described, and the target
        // type does not appear.
        return visit(expression.getExpression(), context);
    }

    @Override
    public SemanticExpressionResult visitIdentifier(IdentifierExpression expression, SemanticExpressionContext context) {
        SemanticExpressionResult result = new SemanticExpressionResult();
        // Resolution is tried only when the identifier has origin information with a map of child
        // scopes. Otherwise the code falls through to the plain output name.
        if (Objects.nonNull(expression.getExpressionOrigin()) && Objects.nonNull(expression.getExpressionOrigin().getAliasListInChildScope())) {
            BaseColumn baseColumn = new BaseColumn(expression.getName());
            // With no prefix, the column's table is built with an empty name rather than null.
            com.rallavex.bigmeta.parse.ast.common.BaseTable baseTable = new BaseTable(StringUtils.isEmpty(expression.getPrefix()) ? "" : expression.getPrefix());
            baseColumn.setBaseTable(baseTable);
            // The map keys are copied into a list and tried in the map's iteration order. The
            // first scope that returns non-empty text wins, and the method returns at that point.
            List<BaseScope> baseScopes = new ArrayList<>(expression.getExpressionOrigin().getAliasListInChildScope().keySet());
            for(BaseScope baseScope : baseScopes) {
                // baseScope可能是serial scope，当用户query写的prefix在嵌套的JoinScope中
                boolean isContinue = true;
                BaseScope curScope = baseScope;
                // A scope matches when no prefix was written or the prefix equals the scope's
                // alias. Otherwise only a JoinScope gets a second chance: its direct children are
                // searched for that alias, and the matching child becomes the scope to describe.
                // Any other scope is skipped.
                if(StringUtils.isEmpty(expression.getPrefix()) || expression.getPrefix().equals(baseScope.getAlias())) {
                    isContinue = false;
                } else {
                    // 如果当前是JoinScopes，则把prefix对应的表达式转换为prefix的子scope
                    if(baseScope instanceof JoinScope) {
                        List<BaseScope> joinChildren = baseScope.getChildren();
                        for(BaseScope child : joinChildren) {
                            if(expression.getPrefix().equals(child.getAlias())) {
                                isContinue = false;
                                curScope = child;
                                break;
                            }
                        }
                    } else {
                        isContinue = true;
                    }
                }
                if(isContinue) {
                    continue;
                }
                // A new scope context is built for each candidate, so source tables collected for
                // one scope stay separate from another's. It shares the business map and passes
                // this visitor, so the scope visitor can describe the expressions it finds.
                SemanticExpressionScopeContext semanticExpressionScopeContext = new SemanticExpressionScopeContext();
                semanticExpressionScopeContext.setBizMap(context.getBizMap());
                semanticExpressionScopeContext.setBaseColumn(baseColumn);
                semanticExpressionScopeContext.setVisitor(this);

                // The scope visitor comes from the caller's context rather than from this class,
                // so that context must hold one whenever identifiers with origins are visited.
                SemanticExpressionScopeResult caliberExpression = context.getVisitor().visit(curScope, semanticExpressionScopeContext);

                // A null result, a null inner result or empty text counts as no match, and the
                // loop moves on to the next scope. Only on a match are the scope's source tables
                // copied up into the caller's context.
                if(Objects.nonNull(caliberExpression) && Objects.nonNull(caliberExpression.getSemanticExpressionResult()) && StringUtils.isNotEmpty(caliberExpression.getSemanticExpressionResult().getBizExpression())) {
                    // 处理SemanticExpressionScopeResult继续往下递归时，需要更新父scope的一些上下文信息
                    context.addSourceTable(semanticExpressionScopeContext.getSourceTables());
                    result.setBizExpression(caliberExpression.getSemanticExpressionResult().getBizExpression());
                    if(StringUtils.isNotBlank(caliberExpression.getSemanticExpressionResult().getCurExpression())) {
                        // When the nested result names a current expression, it is kept whole as a
                        // single remark. Otherwise only its own remarks are lifted, so a result
                        // without its own expression is not added as a remark.
                        result.addRemark(caliberExpression.getSemanticExpressionResult());
                    } else if(CollectionUtils.isNotEmpty(caliberExpression.getSemanticExpressionResult().getRemarks())) {
                        result.addRemarks(caliberExpression.getSemanticExpressionResult().getRemarks());
                    }
                    return result;
                }
            }
        }
        // Used when no scope matched or no origin data exists.
        result.setBizExpression(expression.getOutputName());
        return result;
    }
    @Override
    public SemanticExpressionResult visitLogicalBinaryExpression(LogicalBinaryExpression expression, SemanticExpressionContext context) {
        SemanticExpressionResult left = visit(expression.getLeft(), context);
        SemanticExpressionResult right = visit(expression.getRight(), context);
        // In indirect mode the text is only the operator, and both operand results become remarks.
        // A chain such as a AND b AND c therefore nests its parts as remarks instead of producing
        // one sentence.
        if(context.isIndirect()) {
            SemanticExpressionResult result = new SemanticExpressionResult();
            result.setBizExpression(getBizExpressionType(expression.getExpressionType()));
            result.addRemark(left);
            result.addRemark(right);
            return result;
        }
        StringBuilder caliberExpression = new StringBuilder();
        caliberExpression.append(left.getBizExpression());
        // Spaces are added here because getBizExpressionType returns AND and OR without padding,
        // so the operands end up joined by the operator name with one space on each side.
        caliberExpression.append(" ").append(getBizExpressionType(expression.getExpressionType())).append(" ");
        caliberExpression.append(right.getBizExpression());

        // As elsewhere, the left result is changed in place and returned with the right side's
        // remarks appended.
        left.setBizExpression(caliberExpression.toString());
        left.addRemarks(right.getRemarks());

        return left;
    }

    @Override
    public SemanticExpressionResult visitComparisonRangeExpression(ComparisonRangeExpression expression, SemanticExpressionContext context) {
        SemanticExpressionResult result = new SemanticExpressionResult();
        // The tested value is visited before the list elements, so its remarks come first.
        SemanticExpressionResult value = visit(expression.getValue(), context);
        result.addRemarks(value.getRemarks());
        StringBuilder caliberExpression = new StringBuilder();
        caliberExpression.append(value.getBizExpression());

        ExpressionType expressionType = expression.getExpressionType();
        switch(expressionType) {
            case IN:
                // For IN, a negation is written as ' NOT' before the padded operator name, and the
                // list opens with a full-width parenthesis. For example, x NOT IN (1, 2) yields 'x
                // NOT' plus the padded name plus '（1,2）'.
                if(expression.isHasNot()) {
                    caliberExpression.append(" NOT");
                }
                caliberExpression.append(getBizExpressionType(expressionType)).append("（");
                break;
            case LIKE:
                // LIKE is phrased as similarity to the set's contents. The ANY or ALL label is
                // inserted when a range type is set, and negation uses a different word instead of
                // NOT.
                caliberExpression.append("与集合中内容");
                if (Objects.nonNull(expression.getRangeType())) {
                    caliberExpression.append(getBizRangeType(expression.getRangeType()));
                }
                if(expression.isHasNot()) {
                    caliberExpression.append("不相似").append("（");
                } else {
                    caliberExpression.append("相似").append("（");
                }
                break;
            default:
                // Any other range operator gets an extra space on each side, added on top of the
                // padding from getBizExpressionType.
                caliberExpression.append(" ").append(getBizExpressionType(expressionType)).append(" ").append("（");
                break;
        }

        if(CollectionUtils.isNotEmpty(expression.getConditions())) {
            for(BaseExpression argument : expression.getConditions()) {
                SemanticExpressionResult argumentValue = visit(argument, context);
                result.addRemarks(argumentValue.getRemarks());
                caliberExpression.append(argumentValue.getBizExpression());
                caliberExpression.append(",");
            }
            // Conditions are joined with bare commas and the trailing comma is removed. With no
            // conditions the text ends in an empty full-width pair.
            caliberExpression.deleteCharAt(caliberExpression.length() - 1);
        }
        caliberExpression.append("）");

        result.setBizExpression(caliberExpression.toString());
        return result;
    }

    /**
     * Gives labels for ANY and ALL; any other range type falls back to its enum name.
     */
    private String getBizRangeType(ComparisonRangeExpression.RangeType rangeType) {
        String bizStr;
        switch(rangeType) {
            case ANY:
                bizStr = "部分";
                break;
            case ALL:
                bizStr = "全部";
                break;
            default:
                bizStr = rangeType.name();
        }
        return bizStr;
    }

    @Override
    public SemanticExpressionResult visitCaseExpression(CaseExpression expression, SemanticExpressionContext context) {
        SemanticExpressionResult result = new SemanticExpressionResult();
        StringBuilder caliberExpression = new StringBuilder();
        caliberExpression.append("(");

        // With an operand (a simple CASE), the text first names the value being tested. A searched
        // CASE with no operand goes straight to its branches.
        if(Objects.nonNull(expression.getOperand())) {
            caliberExpression.append("判断");
            SemanticExpressionResult operandResult = visit(expression.getOperand(), context);
            result.addRemarks(operandResult.getRemarks());
            caliberExpression.append(operandResult.getBizExpression()).append("的值，");
        }

        boolean isN = false;
        // With two or more WHEN branches, each branch and the default go on their own lines; a
        // single branch stays inline.
        if(expression.getWhenExpressions().size() > 1) {
            isN = true;
            caliberExpression.append("\n");
        }

        // Each branch text already ends with a full-width comma from visitWhenExpression, so no
        // separator is added here.
        for(WhenExpression whenExpression : expression.getWhenExpressions()) {
            SemanticExpressionResult whenResult = visit(whenExpression, context);
            result.addRemarks(whenResult.getRemarks());
            caliberExpression.append(whenResult.getBizExpression());
            if(isN) {
                caliberExpression.append("\n");
            }
        }


        // The ELSE part is optional. Without it, the text says nothing about the fallback value.
        if(Objects.nonNull(expression.getDefaultValue())) {
            caliberExpression.append(" 否则为");
            SemanticExpressionResult valueResult = visit(expression.getDefaultValue(), context);
            result.addRemarks(valueResult.getRemarks());
            caliberExpression.append(valueResult.getBizExpression());
            if(isN) {
                caliberExpression.append("\n");
            }
        }
        caliberExpression.append(")");

        result.setBizExpression(caliberExpression.toString());
        return result;
    }

    @Override
    public SemanticExpressionResult visitWhenExpression(WhenExpression expression, SemanticExpressionContext context) {
        SemanticExpressionResult result = new SemanticExpressionResult();
        // Condition and result are both visited first, and the condition's remarks are merged
        // before the result's. The text takes the form '如果<condition> 则为<result>，'.
        SemanticExpressionResult conditionResult = visit(expression.getCondition(), context);
        SemanticExpressionResult resultResult = visit(expression.getResult(), context);
        result.addRemarks(conditionResult.getRemarks());
        result.addRemarks(resultResult.getRemarks());

        StringBuilder caliberExpression = new StringBuilder();
        caliberExpression.append("如果").append(conditionResult.getBizExpression());
        caliberExpression.append(" 则为").append(resultResult.getBizExpression()).append("，");

        result.setBizExpression(caliberExpression.toString());
        return result;
    }

    @Override
    public SemanticExpressionResult visitSearchedCaseExpression(CaseExpression expression, SemanticExpressionContext context) {
        // Passes straight to the base visitor's handling with no change.
        return super.visitSearchedCaseExpression(expression, context);
    }

    @Override
    public SemanticExpressionResult visitBetweenPredicate(BetweenExpression betweenExpression, SemanticExpressionContext context) {
        SemanticExpressionResult result = new SemanticExpressionResult();
        SemanticExpressionResult valueResult = visit(betweenExpression.getValue(), context);
        SemanticExpressionResult minResult = visit(betweenExpression.getMin(), context);
        SemanticExpressionResult maxResult = visit(betweenExpression.getMax(), context);
        result.addRemarks(valueResult.getRemarks());
        result.addRemarks(minResult.getRemarks());
        result.addRemarks(maxResult.getRemarks());

        StringBuilder caliberExpression = new StringBuilder();
        // For example, x BETWEEN 1 AND 10 gives 'x的值在1和10之间', with 不在 in place of 在 when negated.
        caliberExpression.append(valueResult.getBizExpression()).append("的值");
        if (betweenExpression.isHasNot()) {
            caliberExpression.append("不在");
        } else {
            caliberExpression.append("在");
        }
        caliberExpression.append(minResult.getBizExpression());
        caliberExpression.append("和");
        caliberExpression.append(maxResult.getBizExpression());
        caliberExpression.append("之间");

        result.setBizExpression(caliberExpression.toString());
        return result;
    }

    @Override
    public SemanticExpressionResult visitScopeExpression(ScopeExpression expression, SemanticExpressionContext context) {
        SemanticExpressionResult result = new SemanticExpressionResult();
        // The subquery is not visited; it is named by the text of its source position, so it adds
        // no remarks.
        result.setBizExpression("子查询" + expression.getPosition().getText());
        return result;
    }

    @Override
    public SemanticExpressionResult visitLiteral(LiteralExpression literalExpression, SemanticExpressionContext context) {
        SemanticExpressionResult result = new SemanticExpressionResult();
        // A literal is shown by its output name, with no remarks.
        result.setBizExpression(literalExpression.getOutputName());
        return result;
    }

    @Override
    public SemanticExpressionResult visitFixedPostExpression(FixedPostExpression expression, SemanticExpressionContext context) {
        SemanticExpressionResult result = new SemanticExpressionResult();
        ExpressionType expressionType = expression.getExpressionType();
        SemanticExpressionResult left = visit(expression.getLeft(), context);
        result.addRemarks(left.getRemarks());
        // The negation word goes between the operand and the suffix. For example, x IS NULL with
        // NOT gives 'x不为空', and without NOT gives 'x为空'.
        if(expression.isHasNot()) {
            result.setBizExpression(left.getBizExpression() + "不" + getBizExpressionType(expressionType));
        } else {
            result.setBizExpression(left.getBizExpression() + getBizExpressionType(expressionType));
        }
        return result;
    }
}
