package com.rallavex.bigmeta.parse.build.antlr;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.FunctionExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.ScopeExpression;
import com.rallavex.bigmeta.parse.ast.expression.WindowExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.select.AllColumns;
import com.rallavex.bigmeta.parse.ast.selectClause.GroupBy;
import com.rallavex.bigmeta.parse.ast.selectClause.Having;
import com.rallavex.bigmeta.parse.ast.selectClause.JoinOn;
import com.rallavex.bigmeta.parse.ast.selectClause.JoinUsing;
import com.rallavex.bigmeta.parse.ast.selectClause.OrderBy;
import com.rallavex.bigmeta.parse.ast.selectClause.SortItem;
import com.rallavex.bigmeta.parse.ast.selectClause.Where;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.JoinType;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * What the ANTLR dialect visitors build alike, whatever their grammar: the scope or expression of a
 * sub-tree, names as identifiers, clauses, join conditions, sort items, window and function calls,
 * subqueries used as values. A dialect visitor implements it beside its generated base visitor and
 * hands over the parts of its own rules.
 */
public interface AntlrNodeVisitor extends ParseTreeVisitor<Object> {

    AntlrScopeBuilder builder();

    default NodePosition pos(ParserRuleContext ctx) {
        return builder().position(ctx);
    }

    default BaseScope scope(ParserRuleContext ctx) {
        return (BaseScope) visit(ctx);
    }

    default BaseExpression expression(ParserRuleContext ctx) {
        return (BaseExpression) visit(ctx);
    }

    /**
     * The expression of an optional part (ELSE ...), null when it is not written.
     */
    default BaseExpression optionalExpression(ParserRuleContext ctx) {
        return Objects.isNull(ctx) ? null : expression(ctx);
    }

    default List<BaseExpression> expressions(List<? extends ParserRuleContext> contexts) {
        return contexts.stream().map(this::expression).collect(Collectors.toList());
    }

    /**
     * A name (column alias, USING column, lambda parameter) as an identifier, null when not written.
     */
    default IdentifierExpression identifier(ParserRuleContext name) {
        return Objects.isNull(name) ? null : new IdentifierExpression(pos(name), ExpressionType.IDENTIFIER, builder().name(name.getText()));
    }

    default List<IdentifierExpression> identifiers(List<? extends ParserRuleContext> names) {
        return names.stream().map(this::identifier).collect(Collectors.toList());
    }

    /**
     * * or t.*: all columns, of the table the prefix names when there is one.
     */
    default AllColumns allColumns(ParserRuleContext ctx, List<? extends ParseTree> prefix) {
        return new AllColumns(pos(ctx), prefix.isEmpty() ? null : String.join(".", builder().names(prefix)), new HashSet<>());
    }

    // ------------------------------------------------------------------ clauses

    default Where where(ParserRuleContext condition) {
        return Objects.isNull(condition) ? null : new Where(pos(condition), expression(condition));
    }

    default Having having(ParserRuleContext condition) {
        return Objects.isNull(condition) ? null : new Having(pos(condition), expression(condition));
    }

    default GroupBy groupBy(List<? extends ParserRuleContext> items, boolean rollup) {
        GroupBy groupBy = new GroupBy(builder().position(items), expressions(items));
        groupBy.setHasRollup(rollup);
        return groupBy;
    }

    default <T extends ParserRuleContext> OrderBy orderBy(List<T> items, Function<T, SortItem> sortItem) {
        return new OrderBy(builder().position(items), items.stream().map(sortItem).collect(Collectors.toList()));
    }

    /**
     * A sort item whose ordering keyword, when written, is the token ordering, of type descending for DESC.
     */
    default SortItem sortItem(ParserRuleContext ctx, ParserRuleContext expression, Token ordering, int descending) {
        SortItem.Ordering sortOrdering = Objects.isNull(ordering) ? SortItem.Ordering.NONE
                : ordering.getType() == descending ? SortItem.Ordering.DESCENDING : SortItem.Ordering.ASCENDING;
        return new SortItem(pos(ctx), expression(expression), sortOrdering);
    }

    default JoinOn joinOn(JoinType joinType, ParserRuleContext condition) {
        return new JoinOn(pos(condition), joinType, expression(condition));
    }

    default JoinUsing joinUsing(ParserRuleContext ctx, JoinType joinType, List<? extends ParserRuleContext> columns) {
        return new JoinUsing(pos(ctx), joinType, identifiers(columns));
    }

    // ------------------------------------------------------------------ expressions

    /**
     * OVER (PARTITION BY ... ORDER BY ... frame), the frame kept as written.
     */
    default WindowExpression window(ParserRuleContext ctx, List<BaseExpression> partitions, List<SortItem> sortItems,
                                    ParserRuleContext frame) {
        WindowExpression window = new WindowExpression(pos(ctx), ExpressionType.WINDOW, partitions, sortItems);
        if (Objects.nonNull(frame)) {
            window.setWindowFrame(pos(frame).getText());
        }
        return window;
    }

    default FunctionExpression function(ParserRuleContext ctx, String name, List<BaseExpression> arguments,
                                        WindowExpression window, boolean star, boolean distinct) {
        FunctionExpression function = new FunctionExpression(pos(ctx), ExpressionType.FUNCTION, name, arguments, window);
        function.setHasStar(star);
        function.setDistinct(distinct);
        return function;
    }

    /**
     * A query used as a value at ctx: EXISTS (...) for type EXISTS, else a subquery of the given type.
     */
    default ScopeExpression subquery(ParserRuleContext ctx, ParserRuleContext query, ExpressionType type) {
        return ScopeExpression.builder().nodePosition(pos(ctx)).type(type).scope(scope(query))
                .hasExists(type == ExpressionType.EXISTS).build();
    }

    default ScopeExpression subquery(ParserRuleContext query) {
        return subquery(query, query, ExpressionType.SCOPE);
    }
}
