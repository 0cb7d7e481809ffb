/*
 * Walks a Presto ANTLR parse tree and builds the project's AST from it. Each visit method returns
 * one of three things: a scope for queries, INSERT and CREATE ... AS statements; an expression or
 * select item for the pieces inside them; or null for USE, CREATE TABLE and DROP, which instead
 * store a schema object in the shared context. doExtract drives the whole walk: it starts the
 * builder, visits the single statement, and hands the result to finish. Scopes, joins, unions and
 * names are all made through the one AntlrScopeBuilder, so it accumulates the state of the
 * statement, such as output tables and CTEs.
 */
package com.rallavex.bigmeta.parse.build.antlr.presto;

import com.rallavex.bigmeta.base.antlr.presto.gen.PrestoBaseVisitor;
import com.rallavex.bigmeta.base.antlr.presto.gen.PrestoParser;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.CreationColumn;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.ast.expression.ArithmeticBinaryExpression;
import com.rallavex.bigmeta.parse.ast.expression.ArithmeticUnaryExpression;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.BetweenExpression;
import com.rallavex.bigmeta.parse.ast.expression.CaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.CastExpression;
import com.rallavex.bigmeta.parse.ast.expression.ComparisonExpression;
import com.rallavex.bigmeta.parse.ast.expression.ComparisonRangeExpression;
import com.rallavex.bigmeta.parse.ast.expression.DistinctFromExpression;
import com.rallavex.bigmeta.parse.ast.expression.FixedPostExpression;
import com.rallavex.bigmeta.parse.ast.expression.FunctionExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.LiteralExpression;
import com.rallavex.bigmeta.parse.ast.expression.LogicalBinaryExpression;
import com.rallavex.bigmeta.parse.ast.expression.NotExpression;
import com.rallavex.bigmeta.parse.ast.expression.WhenExpression;
import com.rallavex.bigmeta.parse.ast.expression.WindowExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ArrayExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.AtTimeZoneExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ConcatExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ExtractExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.LambdaExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.PositionExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ReservedKeywordForFunctionExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.RowConstructorExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.SubScriptExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.TypeConstructorExpression;
import com.rallavex.bigmeta.parse.ast.schema.CreateSchema;
import com.rallavex.bigmeta.parse.ast.schema.UseSchema;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.select.AllColumns;
import com.rallavex.bigmeta.parse.ast.select.BaseSelectItem;
import com.rallavex.bigmeta.parse.ast.select.SingleColumn;
import com.rallavex.bigmeta.parse.ast.selectClause.GroupBy;
import com.rallavex.bigmeta.parse.ast.selectClause.Having;
import com.rallavex.bigmeta.parse.ast.selectClause.JoinOn;
import com.rallavex.bigmeta.parse.ast.selectClause.OrderBy;
import com.rallavex.bigmeta.parse.ast.selectClause.SortItem;
import com.rallavex.bigmeta.parse.ast.selectClause.Where;
import com.rallavex.bigmeta.parse.build.antlr.AntlrNodeVisitor;
import com.rallavex.bigmeta.parse.build.antlr.AntlrScopeBuilder;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.JoinType;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.rallavex.bigmeta.parse.meta.IMetaFetcher;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Turns a Presto parse tree into the project's AST: the root scope (query, INSERT, CREATE TABLE /
 * VIEW ... AS) or the schema (CREATE TABLE, USE, DROP) of the statement, with its table- and
 * column-level lineage, in the parser context. Also builds standalone expressions.
 */
public class PrestoAntlrNodeVisitor extends PrestoBaseVisitor<Object> implements AntlrNodeVisitor {

    /**
     * Shared parse state. It supplies the token stream and the statement tree, and it receives the
     * base schema for statements that produce no scope.
     */
    private final PrestoParserContext context;

    /**
     * Created once per visitor from the same context. Every scope, schema and normalised name in
     * this class goes through it.
     */
    private final AntlrScopeBuilder builder;

    /**
     * The builder gets the same context the visitor reads, so schemas it sets and schemas set here
     * land in one place.
     */
    public PrestoAntlrNodeVisitor(PrestoParserContext context, IMetaFetcher metaFetcher, ParserOptions parserOptions) {
        this.context = context;
        this.builder = new AntlrScopeBuilder(context, metaFetcher, parserOptions);
    }

    /**
     * Returns the single builder made in the constructor, so any caller works on the same
     * accumulated state that the visit methods fill.
     */
    @Override
    public AntlrScopeBuilder builder() {
        return builder;
    }

    /**
     * Builds the AST of the statement held by the context.
     */
    public void doExtract() {
        // start receives the raw input stream before any node is visited. finish then gets the
        // top-level visit result, which is null for USE, CREATE TABLE and DROP.
        builder.start(context.getTokenStream().getTokenSource().getInputStream());
        builder.finish(visit(context.getSingleStatementContext().statement()));
    }

    // ------------------------------------------------------------------ statements

    @Override
    public Object visitStatementDefault(PrestoParser.StatementDefaultContext ctx) {
        // The statement alternative that is a plain query delegates to visitQuery, so WITH clauses
        // are handled there.
        return visit(ctx.query());
    }

    /**
     * Only the last identifier is kept. For USE hive.sales the identifiers are [hive, sales], size
     * 2, so index 1 gives "sales".
     */
    @Override
    public Object visitUse(PrestoParser.UseContext ctx) {
        // USE [catalog.]schema: in Presto the schema is both database and schema
        String schema = builder.name(ctx.identifier(ctx.identifier().size() - 1).getText());
        // The same name is used for both the database and the schema field.
        context.setBaseSchema(UseSchema.builder().position(pos(ctx)).databaseName(schema).databaseSchemaName(schema).build());
        return null;
    }

    @Override
    public Object visitCreateTableAsSelect(PrestoParser.CreateTableAsSelectContext ctx) {
        // The target table is registered as an output with the builder before its SELECT is
        // walked.
        MultiplePartName name = tableName(ctx.qualifiedName());
        builder.output(name);
        // Null, not an empty list, when no column list is written.
        List<String> columns = Objects.isNull(ctx.columnAliases()) ? null : builder.names(ctx.columnAliases().identifier());
        BaseScope query = scope(ctx.query());
        // The flag after the SqlType-related arguments that reads EXISTS is true only when the IF
        // NOT EXISTS tokens appear.
        BaseScope scope = builder.createAs(pos(ctx), name, SqlType.CREATE_TABLE_AS_SELECT, columns, false,
                Objects.nonNull(ctx.EXISTS()), false, query);
        // The cast requires the context's base schema to be a CreateSchema at this point; any
        // other type would throw ClassCastException. The table comment is stored with its quotes
        // removed.
        if (Objects.nonNull(ctx.string())) {
            ((CreateSchema) context.getBaseSchema()).setComment(unquote(ctx.string().getText()));
        }
        return scope;
    }

    @Override
    public Object visitCreateTable(PrestoParser.CreateTableContext ctx) {
        // Unlike CTAS, no output is registered here and no scope is built. The result is a schema
        // only.
        MultiplePartName name = tableName(ctx.qualifiedName());
        List<CreationColumn> columns = new ArrayList<>();
        MultiplePartName likedName = null;
        // A LIKE element sets likedName, so if several appear the last one wins. Every other
        // element is cast to a column definition.
        for (PrestoParser.TableElementContext element : ctx.tableElement()) {
            if (element instanceof PrestoParser.LikeClauseContext) {
                likedName = tableName(((PrestoParser.LikeClauseContext) element).qualifiedName());
            } else {
                PrestoParser.ColumnDefinitionContext column = (PrestoParser.ColumnDefinitionContext) element;
                // The column type is stored as the source text of the type node. The column
                // comment is unquoted, or null when absent.
                columns.add(new CreationColumn(builder.name(column.identifier().getText()), pos(column.type()).getText(),
                        Objects.isNull(column.string()) ? null : unquote(column.string().getText())));
            }
        }
        CreateSchema schema = builder.createTable(pos(ctx), name, columns, likedName);
        schema.setCreateIfNotExists(Objects.nonNull(ctx.EXISTS()));
        if (Objects.nonNull(ctx.string())) {
            schema.setComment(unquote(ctx.string().getText()));
        }
        // The schema goes into the context, and null is returned, so finish receives no scope for
        // this statement.
        context.setBaseSchema(schema);
        return null;
    }

    @Override
    public Object visitInsertInto(PrestoParser.InsertIntoContext ctx) {
        MultiplePartName name = tableName(ctx.qualifiedName());
        builder.output(name);
        List<String> columns = Objects.isNull(ctx.columnAliases()) ? null : builder.names(ctx.columnAliases().identifier());
        // Column list is null when absent. The fourth argument is always null here. The overwrite
        // flag follows the OVERWRITE token.
        return builder.insert(pos(ctx), name, columns, null, Objects.nonNull(ctx.OVERWRITE()), scope(ctx.query()));
    }

    @Override
    public Object visitCreateView(PrestoParser.CreateViewContext ctx) {
        MultiplePartName name = tableName(ctx.qualifiedName());
        builder.output(name);
        // A view takes no column list and passes false for every flag.
        return builder.createAs(pos(ctx), name, SqlType.CREATE_VIEW_AS_SELECT, null, false, false, false,
                scope(ctx.query()));
    }

    @Override
    public Object visitCreateMaterializedView(PrestoParser.CreateMaterializedViewContext ctx) {
        MultiplePartName name = tableName(ctx.qualifiedName());
        builder.output(name);
        // Same as a view, except that IF NOT EXISTS is carried through the EXISTS token.
        return builder.createAs(pos(ctx), name, SqlType.CREATE_MATERIALIZED_VIEW_AS_SELECT, null, false,
                Objects.nonNull(ctx.EXISTS()), false, scope(ctx.query()));
    }

    @Override
    public Object visitDrop(PrestoParser.DropContext ctx) {
        // Only the qualified name is used, and no scope is built. The schema is set in the context
        // as for CREATE TABLE.
        context.setBaseSchema(builder.createSchema(pos(ctx), tableName(ctx.qualifiedName()), SqlType.DROP));
        return null;
    }

    // ------------------------------------------------------------------ queries

    @Override
    public Object visitQuery(PrestoParser.QueryContext ctx) {
        if (Objects.nonNull(ctx.with())) {
            // The WITH node is given to the builder before any CTE is defined.
            builder.setWithCtePart(ctx.with());
            for (PrestoParser.NamedQueryContext namedQuery : ctx.with().namedQuery()) {
                // Each CTE is registered with a supplier rather than a built scope. Its body is
                // visited only when the builder invokes the supplier.
                builder.defineCte(builder.name(namedQuery.name.getText()), () -> scope(namedQuery.query()));
            }
        }
        return visit(ctx.queryNoWith());
    }

    @Override
    public Object visitQueryNoWith(PrestoParser.QueryNoWithContext ctx) {
        // ORDER BY and LIMIT belong to this level. LIMIT is kept as its raw token text, so LIMIT
        // 10 gives "10".
        OrderBy orderBy = ctx.sortItem().isEmpty() ? null : orderBy(ctx.sortItem(), this::sortItem);
        String limit = Objects.isNull(ctx.limit) ? null : ctx.limit.getText();
        PrestoParser.QueryTermContext term = ctx.queryTerm();
        // Only a plain SELECT term gets orderBy and limit, which are attached to its project
        // scope. Any other term, such as a set operation or subquery, is visited on its own
        // without them.
        if (term instanceof PrestoParser.QueryTermDefaultContext) {
            PrestoParser.QueryPrimaryContext primary = ((PrestoParser.QueryTermDefaultContext) term).queryPrimary();
            if (primary instanceof PrestoParser.QueryPrimaryDefaultContext) {
                return querySpecification(((PrestoParser.QueryPrimaryDefaultContext) primary).querySpecification(),
                        pos(ctx), orderBy, limit);
            }
        }
        return visit(term);
    }

    @Override
    public Object visitQueryPrimaryDefault(PrestoParser.QueryPrimaryDefaultContext ctx) {
        // Reached when a SELECT is visited outside visitQueryNoWith, such as a set-operation
        // branch, so it has no ORDER BY or LIMIT.
        return querySpecification(ctx.querySpecification(), pos(ctx), null, null);
    }

    @Override
    public Object visitSubquery(PrestoParser.SubqueryContext ctx) {
        // A parenthesised query term is unwrapped to its inner queryNoWith, so its own ORDER BY
        // and LIMIT still apply.
        return visit(ctx.queryNoWith());
    }

    /**
     * A chain of set operations becomes one union scope over all its branches.
     */
    @Override
    public Object visitSetOperation(PrestoParser.SetOperationContext ctx) {
        List<BaseScope> children = new ArrayList<>();
        List<String> unionTypes = new ArrayList<>();
        setOperationBranches(ctx, children, unionTypes);
        // For n set operators, children holds n+1 scopes and unionTypes holds n types, in source
        // order.
        return builder.union(pos(ctx), children, unionTypes);
    }

    /**
     * In-order recursion over the operator tree: left branch, then operator, then right branch.
     * For ((A UNION B) EXCEPT C) this gives children [A, B, C] and types [UNION, EXCEPT], each
     * type combined with ALL or DISTINCT when written.
     */
    private void setOperationBranches(PrestoParser.QueryTermContext ctx, List<BaseScope> children, List<String> unionTypes) {
        if (ctx instanceof PrestoParser.SetOperationContext) {
            PrestoParser.SetOperationContext operation = (PrestoParser.SetOperationContext) ctx;
            setOperationBranches(operation.left, children, unionTypes);
            unionTypes.add(builder.unionType(operation.operator.getText(),
                    Objects.isNull(operation.setQuantifier()) ? null : operation.setQuantifier().getText()));
            setOperationBranches(operation.right, children, unionTypes);
        } else {
            children.add(scope(ctx));
        }
    }

    private BaseScope querySpecification(PrestoParser.QuerySpecificationContext ctx, NodePosition position,
                                         OrderBy orderBy, String limit) {
        // A comma list in FROM is folded into a cross join positioned at the first relation. With
        // no FROM clause, from is null.
        BaseScope from = ctx.relation().isEmpty() ? null : builder.crossJoin(pos(ctx.relation(0)), ctx.relation(), this::scope);
        List<BaseSelectItem> selectItems = ctx.selectItem().stream()
                .map(x -> (BaseSelectItem) visit(x)).collect(Collectors.toList());
        Where where = where(ctx.where);
        GroupBy groupBy = null;
        if (Objects.nonNull(ctx.groupBy())) {
            List<BaseExpression> groupItems = new ArrayList<>();
            boolean rollup = false;
            // Grouping is flattened: all expressions from all elements are appended in order, with
            // duplicates kept. GROUP BY a, ROLLUP(b, c) gives [a, b, c] with the rollup flag set.
            for (PrestoParser.GroupingElementContext element : ctx.groupBy().groupingElement()) {
                if (element instanceof PrestoParser.SingleGroupingSetContext) {
                    groupItems.add(expression(((PrestoParser.SingleGroupingSetContext) element).expression()));
                } else if (element instanceof PrestoParser.RollupContext) {
                    rollup = true;
                    groupItems.addAll(expressions(((PrestoParser.RollupContext) element).expression()));
                } else {
                    // Every element that is neither a single expression nor ROLLUP is cast to
                    // multiple grouping sets. Their expressions are flattened the same way and the
                    // rollup flag is set.
                    rollup = true;
                    ((PrestoParser.MultipleGroupingSetsContext) element).groupingSet()
                            .forEach(set -> groupItems.addAll(expressions(set.expression())));
                }
            }
            groupBy = new GroupBy(pos(ctx.groupBy()), groupItems);
            groupBy.setHasRollup(rollup);
        }
        Having having = having(ctx.having);
        // True only for SELECT DISTINCT. SELECT ALL and a missing quantifier both give false.
        boolean distinct = Objects.nonNull(ctx.setQuantifier()) && Objects.nonNull(ctx.setQuantifier().DISTINCT());
        // Two positions are passed: the whole query and the select list.
        return builder.project(position, builder.position(ctx.selectItem()), selectItems, distinct, from, where, groupBy, having,
                orderBy, limit);
    }

    @Override
    public Object visitSelectSingle(PrestoParser.SelectSingleContext ctx) {
        // The alias is taken from the optional identifier after the expression.
        return new SingleColumn(pos(ctx), expression(ctx.expression()), identifier(ctx.identifier()));
    }

    @Override
    public Object visitSelectAll(PrestoParser.SelectAllContext ctx) {
        // t.* gives prefix "t" and s.t.* gives "s.t". A bare * gives null. The set starts empty.
        String prefix = Objects.isNull(ctx.qualifiedName()) ? null : String.join(".", builder.names(ctx.qualifiedName().identifier()));
        return new AllColumns(pos(ctx), prefix, new HashSet<>());
    }

    private SortItem sortItem(PrestoParser.SortItemContext ctx) {
        // The item counts as descending only when its ordering token is DESC. ASC or no ordering
        // means ascending.
        return sortItem(ctx, ctx.expression(), ctx.ordering, PrestoParser.DESC);
    }

    // ------------------------------------------------------------------ FROM

    @Override
    public Object visitJoinRelation(PrestoParser.JoinRelationContext ctx) {
        // The left side is always visited first, before the UNNEST check.
        BaseScope left = scope(ctx.left);
        // This branch is taken for any join whose right side is UNNEST, whatever join keyword or
        // criteria are written. It becomes a lateral view over the left scope.
        if (ctx.right.relationPrimary() instanceof PrestoParser.UnnestContext) {
            // CROSS JOIN UNNEST(...) AS t(c, ...): the rows of the left side, each with the unnested values
            PrestoParser.UnnestContext unnest = (PrestoParser.UnnestContext) ctx.right.relationPrimary();
            FunctionExpression function = new FunctionExpression(pos(unnest), ExpressionType.FUNCTION, "unnest",
                    expressions(unnest.expression()), null);
            // An empty list when no column aliases follow the UNNEST alias.
            List<IdentifierExpression> columnAliases = Objects.isNull(ctx.right.columnAliases()) ? new ArrayList<>()
                    : identifiers(ctx.right.columnAliases().identifier());
            BaseScope scope = builder.lateralView(pos(ctx.right), left, function, builder.name(ctx.right.identifier()), columnAliases);
            // The position is widened from the right side to the whole join.
            scope.setPosition(pos(ctx));
            return scope;
        }
        BaseScope right = scope(ctx.right);
        JoinOn joinOn = null;
        JoinType joinType = JoinType.CROSS_JOIN;
        // CROSS JOIN has no criteria. Otherwise ON builds a join condition, USING builds one from
        // the listed columns, and no criteria leaves joinOn null. For example, t1 LEFT JOIN t2
        // USING (id) calls joinUsing with [id].
        if (Objects.isNull(ctx.CROSS())) {
            joinType = builder.joinType(ctx.joinType().getText());
            PrestoParser.JoinCriteriaContext criteria = ctx.joinCriteria();
            joinOn = Objects.isNull(criteria) ? null : Objects.nonNull(criteria.booleanExpression())
                    ? joinOn(joinType, criteria.booleanExpression()) : joinUsing(criteria, joinType, criteria.identifier());
        }
        JoinScope joinScope = builder.join(pos(ctx), left, joinType, right, joinOn);
        // The position is set again after join() returns, so the scope always carries the whole
        // join's position.
        joinScope.setPosition(pos(ctx));
        return joinScope;
    }

    @Override
    public Object visitRelationDefault(PrestoParser.RelationDefaultContext ctx) {
        return visit(ctx.aliasedRelation());
    }

    @Override
    public Object visitAliasedRelation(PrestoParser.AliasedRelationContext ctx) {
        // A plain table name becomes a relation with the alias. Any other primary, such as a
        // subquery or UNNEST, is built as a scope and then wrapped with the alias.
        String alias = builder.name(ctx.identifier());
        PrestoParser.RelationPrimaryContext primary = ctx.relationPrimary();
        if (primary instanceof PrestoParser.TableNameContext) {
            return builder.relation(pos(ctx), tableName(((PrestoParser.TableNameContext) primary).qualifiedName()), alias);
        }
        return builder.aliased(scope(primary), alias, pos(ctx));
    }

    @Override
    public Object visitSubqueryRelation(PrestoParser.SubqueryRelationContext ctx) {
        // The subquery's own WITH is handled by visitQuery.
        return visit(ctx.query());
    }

    @Override
    public Object visitLateral(PrestoParser.LateralContext ctx) {
        // LATERAL (query) is built the same way as any subquery.
        return visit(ctx.query());
    }

    @Override
    public Object visitParenthesizedRelation(PrestoParser.ParenthesizedRelationContext ctx) {
        // Parentheses around a relation add no node.
        return visit(ctx.relation());
    }

    // ------------------------------------------------------------------ expressions

    @Override
    public Object visitExpression(PrestoParser.ExpressionContext ctx) {
        // An expression node is only a wrapper; the boolean expression underneath decides the
        // result.
        return visit(ctx.booleanExpression());
    }

    @Override
    public Object visitLogicalNot(PrestoParser.LogicalNotContext ctx) {
        return new NotExpression(pos(ctx), expression(ctx.booleanExpression()));
    }

    @Override
    public Object visitLogicalBinary(PrestoParser.LogicalBinaryContext ctx) {
        // Any operator token other than AND is treated as OR.
        ExpressionType type = ctx.operator.getType() == PrestoParser.AND ? ExpressionType.AND : ExpressionType.OR;
        return new LogicalBinaryExpression(pos(ctx), type, expression(ctx.left), expression(ctx.right));
    }

    @Override
    public Object visitPredicated(PrestoParser.PredicatedContext ctx) {
        BaseExpression value = expression(ctx.valueExpression());
        PrestoParser.PredicateContext predicate = ctx.predicate();
        // A value with no predicate is returned as is, so no extra node is added.
        if (Objects.isNull(predicate)) {
            return value;
        }
        NodePosition position = pos(ctx);
        if (predicate instanceof PrestoParser.ComparisonContext) {
            PrestoParser.ComparisonContext comparison = (PrestoParser.ComparisonContext) predicate;
            return new ComparisonExpression(position, builder.comparisonType(comparison.comparisonOperator().getText()),
                    value, expression(comparison.right), false);
        }
        if (predicate instanceof PrestoParser.QuantifiedComparisonContext) {
            PrestoParser.QuantifiedComparisonContext comparison = (PrestoParser.QuantifiedComparisonContext) predicate;
            // The quantified form keeps the subquery as the right side. The ANY/ALL/SOME token
            // itself is not passed on.
            return new ComparisonExpression(position, builder.comparisonType(comparison.comparisonOperator().getText()),
                    value, subquery(comparison.query()), false);
        }
        if (predicate instanceof PrestoParser.BetweenContext) {
            PrestoParser.BetweenContext between = (PrestoParser.BetweenContext) predicate;
            // The bound arguments are passed in the order upper, then lower.
            return new BetweenExpression(position, ExpressionType.BETWEEN, value, expression(between.upper),
                    expression(between.lower), Objects.nonNull(between.NOT()));
        }
        if (predicate instanceof PrestoParser.InListContext) {
            PrestoParser.InListContext in = (PrestoParser.InListContext) predicate;
            return new ComparisonRangeExpression(position, ExpressionType.IN, value, expressions(in.expression()),
                    Objects.nonNull(in.NOT()));
        }
        if (predicate instanceof PrestoParser.InSubqueryContext) {
            PrestoParser.InSubqueryContext in = (PrestoParser.InSubqueryContext) predicate;
            // IN (subquery) is modelled like an IN list with a single element, the subquery
            // expression.
            return new ComparisonRangeExpression(position, ExpressionType.IN, value,
                    Lists.newArrayList(subquery(in.query())), Objects.nonNull(in.NOT()));
        }
        if (predicate instanceof PrestoParser.LikeContext) {
            PrestoParser.LikeContext like = (PrestoParser.LikeContext) predicate;
            return new ComparisonExpression(position, ExpressionType.LIKE, value, expression(like.pattern),
                    Objects.nonNull(like.NOT()));
        }
        if (predicate instanceof PrestoParser.NullPredicateContext) {
            return new FixedPostExpression(position, ExpressionType.IS_NULL, value,
                    Objects.nonNull(((PrestoParser.NullPredicateContext) predicate).NOT()));
        }
        // Any predicate not matched above is cast to IS [NOT] DISTINCT FROM.
        PrestoParser.DistinctFromContext distinctFrom = (PrestoParser.DistinctFromContext) predicate;
        return new DistinctFromExpression(position, value, expression(distinctFrom.right), Objects.nonNull(distinctFrom.NOT()));
    }

    @Override
    public Object visitValueExpressionDefault(PrestoParser.ValueExpressionDefaultContext ctx) {
        return visit(ctx.primaryExpression());
    }

    @Override
    public Object visitAtTimeZone(PrestoParser.AtTimeZoneContext ctx) {
        // Only the string form of the zone is handled; its surrounding quotes are removed.
        return new AtTimeZoneExpression(pos(ctx), expression(ctx.valueExpression()), unquote(ctx.string().getText()));
    }

    @Override
    public Object visitArithmeticUnary(PrestoParser.ArithmeticUnaryContext ctx) {
        return new ArithmeticUnaryExpression(pos(ctx), builder.unaryType(ctx.operator.getText()), expression(ctx.valueExpression()));
    }

    @Override
    public Object visitArithmeticBinary(PrestoParser.ArithmeticBinaryContext ctx) {
        return new ArithmeticBinaryExpression(pos(ctx), builder.arithmeticType(ctx.operator.getText()),
                expression(ctx.left), expression(ctx.right));
    }

    @Override
    public Object visitConcatenation(PrestoParser.ConcatenationContext ctx) {
        return new ConcatExpression(pos(ctx), expression(ctx.left), expression(ctx.right));
    }

    @Override
    public Object visitNullLiteral(PrestoParser.NullLiteralContext ctx) {
        // Literals keep their raw source text, quotes included. 'abc' is stored as "'abc'".
        return literal(ctx);
    }

    @Override
    public Object visitIntervalLiteral(PrestoParser.IntervalLiteralContext ctx) {
        // getText joins child tokens without whitespace, so INTERVAL '1' DAY becomes
        // "INTERVAL'1'DAY".
        return literal(ctx);
    }

    @Override
    public Object visitNumericLiteral(PrestoParser.NumericLiteralContext ctx) {
        return literal(ctx);
    }

    @Override
    public Object visitBooleanLiteral(PrestoParser.BooleanLiteralContext ctx) {
        return literal(ctx);
    }

    @Override
    public Object visitStringLiteral(PrestoParser.StringLiteralContext ctx) {
        return literal(ctx);
    }

    @Override
    public Object visitTypeConstructor(PrestoParser.TypeConstructorContext ctx) {
        // DECIMAL '1.5' gives a literal holding "'1.5'" and the type name from the identifier.
        return new TypeConstructorExpression(pos(ctx), literal(ctx.string()), builder.name(ctx.identifier().getText()));
    }

    @Override
    public Object visitPosition(PrestoParser.PositionContext ctx) {
        // POSITION(a IN b): the first value expression is the needle and the second is the string
        // searched.
        return new PositionExpression(pos(ctx), expression(ctx.valueExpression(0)), expression(ctx.valueExpression(1)));
    }

    @Override
    public Object visitRowConstructor(PrestoParser.RowConstructorContext ctx) {
        // The flag tells ROW(1, 2) apart from a bare (1, 2).
        return new RowConstructorExpression(pos(ctx), expressions(ctx.expression()), Objects.nonNull(ctx.ROW()));
    }

    @Override
    public Object visitFunctionCall(PrestoParser.FunctionCallContext ctx) {
        PrestoParser.OverContext over = ctx.over();
        // The window is built only when OVER is present, from the partition expressions, the sort
        // items and the optional frame.
        WindowExpression window = Objects.isNull(over) ? null : window(over, expressions(over.partition),
                over.sortItem().stream().map(this::sortItem).collect(Collectors.toList()), over.windowFrame());
        // A qualified function name is rejoined with dots after normalising each part, so x.f
        // gives "x.f".
        String name = String.join(".", builder.names(ctx.qualifiedName().identifier()));
        // The asterisk flag marks calls such as count(*). Distinct is true only for an explicit
        // DISTINCT.
        return function(ctx, name, expressions(ctx.expression()), window, Objects.nonNull(ctx.ASTERISK()),
                Objects.nonNull(ctx.setQuantifier()) && Objects.nonNull(ctx.setQuantifier().DISTINCT()));
    }

    @Override
    public Object visitLambda(PrestoParser.LambdaContext ctx) {
        // The parameter identifiers are copied into a new ArrayList.
        return new LambdaExpression(pos(ctx), new ArrayList<>(identifiers(ctx.identifier())), expression(ctx.expression()));
    }

    @Override
    public Object visitSubqueryExpression(PrestoParser.SubqueryExpressionContext ctx) {
        // A scalar subquery and EXISTS differ only in the expression type given to the subquery.
        return subquery(ctx, ctx.query(), ExpressionType.SCOPE);
    }

    @Override
    public Object visitExists(PrestoParser.ExistsContext ctx) {
        return subquery(ctx, ctx.query(), ExpressionType.EXISTS);
    }

    @Override
    public Object visitSimpleCase(PrestoParser.SimpleCaseContext ctx) {
        // A simple CASE keeps its operand. The ELSE branch may be absent.
        return new CaseExpression(pos(ctx), ExpressionType.CASE, expression(ctx.operand),
                ctx.whenClause().stream().map(this::when).collect(Collectors.toList()), optionalExpression(ctx.elseExpression));
    }

    @Override
    public Object visitSearchedCase(PrestoParser.SearchedCaseContext ctx) {
        // A searched CASE passes a null operand, so each WHEN condition stands alone.
        return new CaseExpression(pos(ctx), ExpressionType.CASE, null,
                ctx.whenClause().stream().map(this::when).collect(Collectors.toList()), optionalExpression(ctx.elseExpression));
    }

    private WhenExpression when(PrestoParser.WhenClauseContext ctx) {
        return new WhenExpression(pos(ctx), ExpressionType.WHEN, expression(ctx.condition), expression(ctx.result));
    }

    @Override
    public Object visitCast(PrestoParser.CastContext ctx) {
        // The target type is stored as its source text.
        return new CastExpression(pos(ctx), expression(ctx.expression()), pos(ctx.type()).getText());
    }

    @Override
    public Object visitArrayConstructor(PrestoParser.ArrayConstructorContext ctx) {
        return new ArrayExpression(pos(ctx), expressions(ctx.expression()));
    }

    @Override
    public Object visitSubscript(PrestoParser.SubscriptContext ctx) {
        return new SubScriptExpression(pos(ctx), expression(ctx.value), expression(ctx.index));
    }

    @Override
    public Object visitColumnReference(PrestoParser.ColumnReferenceContext ctx) {
        // A single bare identifier. Dotted names go through visitDereference instead.
        return new IdentifierExpression(pos(ctx), ExpressionType.IDENTIFIER, builder.name(ctx.identifier().getText()));
    }

    /**
     * a.b.c over plain names is one qualified column; a field of any other value is a subscript.
     */
    @Override
    public Object visitDereference(PrestoParser.DereferenceContext ctx) {
        // For a.b.c, nameParts returns [a, b, c] and one qualified identifier is built. For f(x).y
        // it returns null, so y becomes a literal subscript on the call.
        List<String> parts = nameParts(ctx);
        if (Objects.nonNull(parts)) {
            return builder.identifier(pos(ctx), parts);
        }
        return new SubScriptExpression(pos(ctx), expression(ctx.base),
                new LiteralExpression(pos(ctx.fieldName), ExpressionType.LITERAL, builder.name(ctx.fieldName.getText())));
    }

    /**
     * Recursion down the base chain. A fresh list is made at the innermost column reference, and
     * each dereference level appends its field. Any other base returns null, and the null
     * propagates to the top.
     */
    private List<String> nameParts(PrestoParser.PrimaryExpressionContext ctx) {
        if (ctx instanceof PrestoParser.ColumnReferenceContext) {
            return Lists.newArrayList(builder.name(((PrestoParser.ColumnReferenceContext) ctx).identifier().getText()));
        }
        if (ctx instanceof PrestoParser.DereferenceContext) {
            PrestoParser.DereferenceContext dereference = (PrestoParser.DereferenceContext) ctx;
            List<String> parts = nameParts(dereference.base);
            if (Objects.nonNull(parts)) {
                parts.add(builder.name(dereference.fieldName.getText()));
            }
            return parts;
        }
        return null;
    }

    @Override
    public Object visitSpecialDateTimeFunction(PrestoParser.SpecialDateTimeFunctionContext ctx) {
        // Keyword functions such as current_date have no parentheses or arguments; only the name
        // is kept, passed through the builder's case handling.
        return new ReservedKeywordForFunctionExpression(pos(ctx), builder.caseSensitive(ctx.name.getText()));
    }

    @Override
    public Object visitExtract(PrestoParser.ExtractContext ctx) {
        // The EXTRACT field is kept as a literal of its identifier text.
        return new ExtractExpression(pos(ctx), literal(ctx.identifier()), expression(ctx.valueExpression()));
    }

    @Override
    public Object visitParenthesizedExpression(PrestoParser.ParenthesizedExpressionContext ctx) {
        // Parentheses add no node; the inner expression is returned directly.
        return visit(ctx.expression());
    }

    // ------------------------------------------------------------------ helpers

    private LiteralExpression literal(ParserRuleContext ctx) {
        // Stores ctx.getText(), the concatenated token text with whitespace dropped.
        return new LiteralExpression(pos(ctx), ExpressionType.LITERAL, ctx.getText());
    }

    private MultiplePartName tableName(PrestoParser.QualifiedNameContext ctx) {
        // Passes both the node and its identifier parts to the builder.
        return builder.tableName(ctx, ctx.identifier());
    }

    /**
     * Removes the first and last characters and collapses doubled single quotes. 'a''b' (length 6)
     * gives substring(1, 5) = a''b, which becomes a'b. Text not starting with a quote, or of
     * length 1, is returned unchanged.
     */
    private static String unquote(String literal) {
        if (literal.length() > 1 && literal.startsWith("'")) {
            return literal.substring(1, literal.length() - 1).replace("''", "'");
        }
        return literal;
    }
}
