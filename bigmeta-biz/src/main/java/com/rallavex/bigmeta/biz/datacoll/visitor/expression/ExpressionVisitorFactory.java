/*
 * A Spring component that sends a parsed expression to the visitor registered for its exact
 * runtime class and returns that visitor's conditions. The map is filled once after construction.
 * The logical visitor receives this factory, so nested AND/OR operands are dispatched back through
 * accept.
 */
package com.rallavex.bigmeta.biz.datacoll.visitor.expression;

import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionCondition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class ExpressionVisitorFactory {

    /**
     * Keyed by expression class name; it is null until init runs, so accept must not be called
     * before the post-construct step.
     */
    private Map<String, BaseExpressionVisitor> visitorMap;

    @PostConstruct
    public void init() {
        visitorMap = Maps.newHashMap();

        ComparisonExpressionVisitor comparisonExpressionVisitor = new ComparisonExpressionVisitor();
        visitorMap.put(comparisonExpressionVisitor.acceptKey(), comparisonExpressionVisitor);

        ComparisonRangeExpressionVisitor comparisonRangeExpressionVisitor = new ComparisonRangeExpressionVisitor();
        visitorMap.put(comparisonRangeExpressionVisitor.acceptKey(), comparisonRangeExpressionVisitor);

        // Passing this lets the logical visitor recurse into its operands through the same map.
        LogicalBinaryExpressionVisitor logicalBinaryExpressionVisitor = new LogicalBinaryExpressionVisitor(this);
        visitorMap.put(logicalBinaryExpressionVisitor.acceptKey(), logicalBinaryExpressionVisitor);
    }

    public List<SelectionCondition> accept(BaseExpression baseExpression, ExpressionVisitorContext context) {
        if (null == baseExpression || null == context) {
            return Collections.emptyList();
        }

        // The lookup uses the exact class name, so a subclass of a registered expression type
        // finds no visitor and yields an empty list.
        String expressionClazzName = baseExpression.getClass().getName();
        BaseExpressionVisitor baseExpressionVisitor = visitorMap.get(expressionClazzName);
        if (null == baseExpressionVisitor) {
            return Collections.emptyList();
        }
        return baseExpressionVisitor.accept(baseExpression, context);
    }

}
