/*
 * Converts one parsed Hive statement into the project's AST and lineage model. doExtract hands the
 * builder the input stream, checks that there is exactly one statement, visits it and passes the
 * visit result to builder.finish. USE, DROP, unsupported statements and plain CREATE TABLE record
 * a schema on the shared context and return null. Queries, inserts, multi-inserts and create-as
 * statements return a scope instead. Expression visitors return expression nodes, built through
 * the inherited helpers (scope, expression, pos and the like) and the shared AntlrScopeBuilder. A
 * WITH clause is always visited before its body, so its CTE names are registered on the builder
 * first.
 */
package com.rallavex.bigmeta.parse.build.antlr.hive;

import com.rallavex.bigmeta.base.antlr.hive.gen.HiveParser;
import com.rallavex.bigmeta.base.antlr.hive.gen.HiveParserBaseVisitor;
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
import com.rallavex.bigmeta.parse.ast.expression.FixedPostExpression;
import com.rallavex.bigmeta.parse.ast.expression.FunctionExpression;
import com.rallavex.bigmeta.parse.ast.expression.LiteralExpression;
import com.rallavex.bigmeta.parse.ast.expression.LogicalBinaryExpression;
import com.rallavex.bigmeta.parse.ast.expression.NotExpression;
import com.rallavex.bigmeta.parse.ast.expression.WhenExpression;
import com.rallavex.bigmeta.parse.ast.expression.WindowExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ConcatExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.SubScriptExpression;
import com.rallavex.bigmeta.parse.ast.schema.CreateSchema;
import com.rallavex.bigmeta.parse.ast.schema.UnsupportedSchema;
import com.rallavex.bigmeta.parse.ast.schema.UseSchema;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.UnsupportedScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.scope.output.MultipleInsertScope;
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
import com.rallavex.bigmeta.parse.exception.ParseException;
import com.rallavex.bigmeta.parse.meta.IMetaFetcher;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;

import static com.rallavex.bigmeta.parse.build.antlr.AntlrScopeBuilder.unquote;

/**
 * Turns a Hive parse tree into the project's AST: the root scope (query, insert, multi-insert, create-as) or the
 * schema (CREATE TABLE, USE, DROP; SET and other statements without lineage: the unsupported schema) of the statement, with its table- and column-level lineage, in the parser context.
 * Also builds standalone expressions (buildExpressionAst).
 */
public class HiveAntlrNodeVisitor extends HiveParserBaseVisitor<Object> implements AntlrNodeVisitor {

    /**
     * Shared with the builder. It supplies the parsed statements and receives any schema that a
     * DDL or utility statement produces.
     */
    private final HiveParserContext context;

    /**
     * Created once per visitor and used for every node built here. State such as CTE definitions
     * and the WITH clause lives on it for the whole statement.
     */
    private final AntlrScopeBuilder builder;

    public HiveAntlrNodeVisitor(HiveParserContext context, IMetaFetcher metaFetcher, ParserOptions parserOptions) {
        this.context = context;
        // The builder gets the same context instance, so schema and scope results from both sides
        // land in one place.
        this.builder = new AntlrScopeBuilder(context, metaFetcher, parserOptions);
    }

    @Override
    public AntlrScopeBuilder builder() {
        // Returns the single builder made in the constructor, so every caller works on the same
        // builder state.
        return builder;
    }

    /**
     * Builds the AST of the single statement held by the context.
     */
    public void doExtract() {
        HiveParser.StatementsContext statements = context.getStatementsContext();
        // The builder receives the character stream of the whole input before any node is built.
        builder.start(statements.getStart().getInputStream());
        // Empty input and multi-statement scripts are both rejected. For example, "SELECT 1;
        // SELECT 2" gives size 2 and the message "one statement expected, found 2".
        if (statements.statement().size() != 1) {
            throw new ParseException("one statement expected, found " + statements.statement().size());
        }
        // The visit yields a scope for query-like statements and null for statements that only set
        // a schema on the context. finish receives it in either case.
        builder.finish(visit(statements.statement(0)));
    }

    @Override
    public Object visitUseStatement(HiveParser.UseStatementContext ctx) {
        // Only the database name is kept, normalized through builder.name. The null return means
        // finish receives no scope.
        context.setBaseSchema(UseSchema.builder().position(pos(ctx)).databaseName(builder.name(ctx.identifier().getText())).build());
        return null;
    }

    /**
     * DROP TABLE / VIEW: the dropped table is the statement's output.
     */
    @Override
    public Object visitDropStatement(HiveParser.DropStatementContext ctx) {
        // The dropped table is recorded as a schema of type DROP, not as a scope.
        context.setBaseSchema(builder.createSchema(pos(ctx), tableName(ctx.tableName()), SqlType.DROP));
        return null;
    }

    @Override
    public Object visitUnsupportedStatement(HiveParser.UnsupportedStatementContext ctx) {
        // Statements of this kind carry no lineage, so only the unsupported marker is stored.
        context.setBaseSchema(UnsupportedSchema.of());
        return null;
    }

    // ------------------------------------------------------------------ DDL

    @Override
    public Object visitCreateTableStatement(HiveParser.CreateTableStatementContext ctx) {
        // tableName(0) is always the table being created. A second table name is present only in
        // the LIKE form.
        MultiplePartName name = tableName(ctx.tableName(0));
        boolean temporary = Objects.nonNull(ctx.KW_TEMPORARY());
        boolean external = Objects.nonNull(ctx.KW_EXTERNAL());
        boolean ifNotExists = Objects.nonNull(ctx.ifNotExists());
        // CREATE TABLE ... AS SELECT keeps only the names of any declared columns and drops their
        // types. It returns a create-as scope instead of setting a schema.
        if (Objects.nonNull(ctx.selectStatementWithCTE())) {
            List<String> columns = ctx.columnDefinition().stream().map(x -> builder.name(x.identifier().getText()))
                .collect(Collectors.toList());
            BaseScope query = scope(ctx.selectStatementWithCTE());
            return builder.createAs(pos(ctx), name, SqlType.CREATE_TABLE_AS_SELECT, columns, temporary, ifNotExists,
                external, query);
        }
        // The LIKE form passes no column list and names the source table. The plain form passes
        // the built columns and no source table.
        CreateSchema schema = Objects.nonNull(ctx.KW_LIKE())
            ? builder.createTable(pos(ctx), name, null, tableName(ctx.tableName(1)))
            : builder.createTable(pos(ctx), name, ctx.columnDefinition().stream().map(this::creationColumn)
                .collect(Collectors.toList()), null);
        schema.setTemporary(temporary);
        schema.setExternal(external);
        schema.setCreateIfNotExists(ifNotExists);
        // Later options of the same kind overwrite earlier ones through the setters. Option kinds
        // other than comment, location and partitioning are ignored.
        for (HiveParser.TableOptionContext option : ctx.tableOption()) {
            if (option instanceof HiveParser.TableCommentContext) {
                schema.setComment(unquote(((HiveParser.TableCommentContext) option).StringLiteral().getText()));
            } else if (option instanceof HiveParser.TableLocationContext) {
                schema.setLocation(unquote(((HiveParser.TableLocationContext) option).StringLiteral().getText()));
            } else if (option instanceof HiveParser.TablePartitionedByContext) {
                schema.setPartitions(((HiveParser.TablePartitionedByContext) option).columnDefinition().stream()
                    .map(this::creationColumn).collect(Collectors.toList()));
            }
        }
        // The schema goes to the context, and null is returned so no scope reaches finish.
        context.setBaseSchema(schema);
        return null;
    }

    @Override
    public Object visitCreateViewStatement(HiveParser.CreateViewStatementContext ctx) {
        // Only column names are taken from the view's column list, and their comments are dropped.
        // Views are always passed as non-temporary and non-external.
        List<String> columns = ctx.columnNameComment().stream().map(x -> builder.name(x.identifier().getText()))
            .collect(Collectors.toList());
        BaseScope query = scope(ctx.selectStatementWithCTE());
        return builder.createAs(pos(ctx), tableName(ctx.tableName()), SqlType.CREATE_VIEW_AS_SELECT, columns, false,
            Objects.nonNull(ctx.ifNotExists()), false, query);
    }

    @Override
    public Object visitCreateMaterializedViewStatement(HiveParser.CreateMaterializedViewStatementContext ctx) {
        BaseScope query = scope(ctx.selectStatementWithCTE());
        // A null column list is passed, so the builder receives no explicit output names for a
        // materialized view.
        return builder.createAs(pos(ctx), tableName(ctx.tableName()), SqlType.CREATE_MATERIALIZED_VIEW_AS_SELECT, null,
            false, Objects.nonNull(ctx.ifNotExists()), false, query);
    }

    private CreationColumn creationColumn(HiveParser.ColumnDefinitionContext ctx) {
        // The type is the text covered by the dataType node's position. The column comment is
        // unquoted, or null when it is absent.
        return new CreationColumn(builder.name(ctx.identifier().getText()), pos(ctx.dataType()).getText(),
            Objects.isNull(ctx.StringLiteral()) ? null : unquote(ctx.StringLiteral().getText()));
    }

    // ------------------------------------------------------------------ queries

    @Override
    public Object visitQueryStatementExpression(HiveParser.QueryStatementExpressionContext ctx) {
        // The WITH clause is handled first so the CTE names exist before the body resolves its
        // table references.
        if (Objects.nonNull(ctx.withClause())) {
            visit(ctx.withClause());
        }
        return visit(ctx.queryStatementExpressionBody());
    }

    @Override
    public Object visitSelectStatementWithCTE(HiveParser.SelectStatementWithCTEContext ctx) {
        if (Objects.nonNull(ctx.withClause())) {
            visit(ctx.withClause());
        }
        return visit(ctx.selectStatement());
    }

    @Override
    public Object visitWithClause(HiveParser.WithClauseContext ctx) {
        // The clause node is stored on the builder, then each CTE is registered by name with a
        // supplier. The supplier builds that CTE's scope only when the builder invokes it.
        builder.setWithCtePart(ctx);
        for (HiveParser.CteStatementContext cte : ctx.cteStatement()) {
            builder.defineCte(builder.name(cte.identifier().getText()), () -> scope(cte.queryStatementExpression()));
        }
        return null;
    }

    @Override
    public Object visitRegularBody(HiveParser.RegularBodyContext ctx) {
        // Without an insert clause the body is just a select.
        if (Objects.isNull(ctx.insertClause())) {
            return visit(ctx.selectStatement());
        }
        if (Objects.isNull(ctx.selectStatement())) {
            // INSERT ... VALUES has no source columns
            return UnsupportedScope.of();
        }
        // INSERT ... SELECT wraps the already built select scope in an insert targeting the
        // clause's table.
        return insert(ctx.insertClause(), pos(ctx), scope(ctx.selectStatement()));
    }

    /**
     * FROM src INSERT ... SELECT ... [INSERT ... SELECT ...]: each body reads its own copy of the source.
     */
    @Override
    public Object visitSingleFromStatement(HiveParser.SingleFromStatementContext ctx) {
        // Every body passes the same FROM clause to project, which calls scope on it again. Each
        // body therefore gets its own freshly built source scope.
        List<BaseScope> bodies = Lists.newArrayList();
        for (HiveParser.BodyContext body : ctx.body()) {
            // The position runs from the body's select clause to the end of the body.
            NodePosition position = builder.position(body.selectClause(), body);
            BaseScope project = project(position, body.selectClause(), ctx.fromClause(), body.whereClause(),
                body.groupByClause(), body.havingClause(), body.orderByClause(), body.limitClause());
            bodies.add(Objects.isNull(body.insertClause()) ? project : insert(body.insertClause(), pos(body), project));
        }
        // A single body is returned unwrapped. For example, "FROM t INSERT INTO a SELECT x INSERT
        // INTO b SELECT y" gives two insert scopes, which are grouped under one
        // MultipleInsertScope.
        if (bodies.size() == 1) {
            return bodies.get(0);
        }
        MultipleInsertScope multipleInsertScope = new MultipleInsertScope(pos(ctx));
        multipleInsertScope.addChildren(bodies);
        return multipleInsertScope;
    }

    private BaseScope insert(HiveParser.InsertClauseContext ctx, NodePosition position, BaseScope query) {
        // The target is either named directly or reached through the destination. When the
        // destination has no table part, target is null.
        HiveParser.TableOrPartitionContext target = Objects.nonNull(ctx.tableOrPartition()) ? ctx.tableOrPartition()
            : ctx.destination().tableOrPartition();
        if (Objects.isNull(target)) {
            // INSERT OVERWRITE [LOCAL] DIRECTORY writes no table
            return query;
        }
        // A LinkedHashMap keeps the partition spec's order. For example, PARTITION (dt='d',
        // hr='h') yields entries dt then hr.
        Map<String, String> partitionMap = new LinkedHashMap<>();
        if (Objects.nonNull(target.partitionSpec())) {
            target.partitionSpec().partitionVal().forEach(x -> builder.putPartition(partitionMap, x.identifier(), x.constant()));
        }
        // Explicit target columns come from the clause's identifiers. The overwrite flag is true
        // only for INSERT OVERWRITE.
        return builder.insert(position, tableName(target.tableName()), builder.names(ctx.identifier()), partitionMap,
            Objects.nonNull(ctx.KW_OVERWRITE()), query);
    }

    @Override
    public Object visitSelectStatement(HiveParser.SelectStatementContext ctx) {
        List<HiveParser.AtomSelectStatementContext> atoms = ctx.atomSelectStatement();
        // With one atom, the statement-level ORDER BY and LIMIT go to that atom. With several
        // atoms, each branch is built with null for both.
        if (atoms.size() == 1) {
            return atom(atoms.get(0), pos(ctx), ctx.orderByClause(), ctx.limitClause());
        }
        List<BaseScope> children = atoms.stream().map(x -> atom(x, pos(x), null, null)).collect(Collectors.toList());
        // One union type is built per set operator, so n branches have n-1 types. For example, "a
        // UNION ALL b UNION c" gives two entries, with ALL passed as its text or null.
        List<String> unionTypes = ctx.setOperator().stream()
            .map(x -> builder.unionType(x.KW_UNION().getText(), Objects.isNull(x.KW_ALL()) ? null : x.KW_ALL().getText()))
            .collect(Collectors.toList());
        return builder.union(pos(ctx), children, unionTypes);
    }

    private BaseScope atom(HiveParser.AtomSelectStatementContext ctx, NodePosition position,
                           HiveParser.OrderByClauseContext orderBy, HiveParser.LimitClauseContext limit) {
        // A parenthesized nested select is built as its own scope, and the orderBy and limit
        // arguments are not used on this path.
        if (Objects.nonNull(ctx.selectStatement())) {
            return scope(ctx.selectStatement());
        }
        return project(position, ctx.selectClause(), ctx.fromClause(), ctx.whereClause(), ctx.groupByClause(),
            ctx.havingClause(), orderBy, limit);
    }

    private BaseScope project(NodePosition position, HiveParser.SelectClauseContext select,
                              HiveParser.FromClauseContext from, HiveParser.WhereClauseContext whereClause,
                              HiveParser.GroupByClauseContext groupByClause, HiveParser.HavingClauseContext havingClause,
                              HiveParser.OrderByClauseContext orderByClause, HiveParser.LimitClauseContext limit) {
        // FROM is optional, as in "SELECT 1". In that case the from scope passed to the builder is
        // null.
        BaseScope fromScope = Objects.isNull(from) ? null : scope(from.joinSource());
        List<BaseSelectItem> selectItems = select.selectItem().stream().map(this::selectItem).collect(Collectors.toList());
        Where where = Objects.isNull(whereClause) ? null : where(whereClause.expression());
        // ROLLUP and CUBE are reduced to a single flag on the GROUP BY.
        GroupBy groupBy = Objects.isNull(groupByClause) ? null : groupBy(groupByClause.expression(),
            Objects.nonNull(groupByClause.KW_ROLLUP()) || Objects.nonNull(groupByClause.KW_CUBE()));
        Having having = Objects.isNull(havingClause) ? null : having(havingClause.expression());
        OrderBy orderBy = Objects.isNull(orderByClause) ? null : orderBy(orderByClause.sortItem(), this::sortItem);
        // LIMIT reaches the builder as raw source text, not as a parsed number.
        return builder.project(position, pos(select), selectItems, Objects.nonNull(select.KW_DISTINCT()), fromScope,
            where, groupBy, having, orderBy, afterKeyword(limit));
    }

    private BaseSelectItem selectItem(HiveParser.SelectItemContext ctx) {
        // Covers both "*" and "t.*". The qualifier identifier is handed over as is.
        if (Objects.nonNull(ctx.tableAllColumns())) {
            return allColumns(ctx, ctx.tableAllColumns().identifier());
        }
        // The alias may be absent, and then identifier receives a null context.
        return new SingleColumn(pos(ctx), expression(ctx.expression()), identifier(ctx.identifier()));
    }

    private SortItem sortItem(HiveParser.SortItemContext ctx) {
        // An item is descending only when its ordering token is DESC. No token or ASC counts as
        // ascending.
        return sortItem(ctx, ctx.expression(), ctx.ordering, HiveParser.KW_DESC);
    }

    @Override
    public Object visitJoinSource(HiveParser.JoinSourceContext ctx) {
        // The first child is the leftmost source. The loop walks the remaining children in source
        // order and folds each join or lateral view onto the result so far. For example, "a JOIN b
        // LATERAL VIEW explode(m) v AS k" becomes join(a, b) and then a lateral view over that
        // join.
        BaseScope current = scope(ctx.fromSource());
        for (int i = 1; i < ctx.getChildCount(); i++) {
            ParseTree child = ctx.getChild(i);
            if (child instanceof HiveParser.JoinPartContext) {
                HiveParser.JoinPartContext part = (HiveParser.JoinPartContext) child;
                JoinType joinType = builder.joinType(part.joinToken().getText());
                BaseScope right = scope(part.fromSource());
                // ON gives a condition and USING gives a column list. A join with neither, such as
                // a cross join, gets a null JoinOn.
                JoinOn joinOn = Objects.nonNull(part.expression()) ? joinOn(joinType, part.expression())
                    : Objects.nonNull(part.KW_USING()) ? joinUsing(part, joinType, part.identifier()) : null;
                current = builder.join(pos(ctx), current, joinType, right, joinOn);
            } else if (child instanceof HiveParser.LateralViewContext) {
                HiveParser.LateralViewContext view = (HiveParser.LateralViewContext) child;
                List<HiveParser.IdentifierContext> aliases = view.identifier();
                // The first identifier is the view's table alias and the rest are column aliases.
                // For example, "explode(m) t AS k, v" gives "t" and [k, v]. get(0) requires at
                // least one identifier.
                current = builder.lateralView(pos(view), current, function(view.functionCall()),
                    builder.name(aliases.get(0).getText()), identifiers(aliases.subList(1, aliases.size())));
            }
        }
        // The position is widened to the whole join source only when the last step produced a
        // JoinScope. Otherwise the position set by the builder stays.
        if (current instanceof JoinScope) {
            current.setPosition(pos(ctx));
        }
        return current;
    }

    @Override
    public Object visitTableSource(HiveParser.TableSourceContext ctx) {
        // The alias is optional and is passed to builder.name as a context.
        return builder.relation(pos(ctx), tableName(ctx.tableName()), builder.name(ctx.identifier()));
    }

    @Override
    public Object visitSubQuerySource(HiveParser.SubQuerySourceContext ctx) {
        // A subquery in FROM becomes its own scope, wrapped with its alias.
        return builder.aliased(scope(ctx.queryStatementExpression()), builder.name(ctx.identifier()), pos(ctx));
    }

    // ------------------------------------------------------------------ expressions

    @Override
    public Object visitExpression(HiveParser.ExpressionContext ctx) {
        return visit(ctx.booleanExpression());
    }

    @Override
    public Object visitLogicalNot(HiveParser.LogicalNotContext ctx) {
        return new NotExpression(pos(ctx), expression(ctx.booleanExpression()));
    }

    @Override
    public Object visitExists(HiveParser.ExistsContext ctx) {
        return subquery(ctx, ctx.queryStatementExpression(), ExpressionType.EXISTS);
    }

    @Override
    public Object visitLogicalBinary(HiveParser.LogicalBinaryContext ctx) {
        // Only AND is tested, and every other operator token maps to OR.
        ExpressionType type = ctx.op.getType() == HiveParser.KW_AND ? ExpressionType.AND : ExpressionType.OR;
        return new LogicalBinaryExpression(pos(ctx), type, expression(ctx.left), expression(ctx.right));
    }

    @Override
    public Object visitPredicated(HiveParser.PredicatedContext ctx) {
        // The left value is built first. Without a predicate it is returned as is, with no
        // comparison node around it.
        BaseExpression value = expression(ctx.valueExpression());
        HiveParser.PredicateContext predicate = ctx.predicate();
        if (Objects.isNull(predicate)) {
            return value;
        }
        NodePosition position = pos(ctx);
        if (predicate instanceof HiveParser.ComparisonContext) {
            HiveParser.ComparisonContext comparison = (HiveParser.ComparisonContext) predicate;
            return new ComparisonExpression(position, builder.comparisonType(comparison.comparisonOperator().getText()),
                value, expression(comparison.right), false);
        }
        if (predicate instanceof HiveParser.BetweenContext) {
            HiveParser.BetweenContext between = (HiveParser.BetweenContext) predicate;
            return new BetweenExpression(position, ExpressionType.BETWEEN, value, expression(between.upper),
                expression(between.lower), Objects.nonNull(between.KW_NOT()));
        }
        if (predicate instanceof HiveParser.InSubqueryContext) {
            HiveParser.InSubqueryContext in = (HiveParser.InSubqueryContext) predicate;
            // The subquery becomes the single member of the IN range list.
            return new ComparisonRangeExpression(position, ExpressionType.IN, value,
                Lists.newArrayList(subquery(in.queryStatementExpression())), Objects.nonNull(in.KW_NOT()));
        }
        if (predicate instanceof HiveParser.InListContext) {
            HiveParser.InListContext in = (HiveParser.InListContext) predicate;
            return new ComparisonRangeExpression(position, ExpressionType.IN, value, expressions(in.expression()),
                Objects.nonNull(in.KW_NOT()));
        }
        if (predicate instanceof HiveParser.LikeContext) {
            HiveParser.LikeContext like = (HiveParser.LikeContext) predicate;
            // The operator text (LIKE and its variants) is mapped through comparisonType. NOT is
            // kept as a flag, not as a separate NotExpression.
            return new ComparisonExpression(position, builder.comparisonType(like.op.getText()), value,
                expression(like.pattern), Objects.nonNull(like.KW_NOT()));
        }
        // Every predicate kind not matched above is cast to an IS predicate. NULL maps to IS_NULL,
        // TRUE to IS_TRUE and anything else to IS_FALSE.
        HiveParser.IsPredicateContext is = (HiveParser.IsPredicateContext) predicate;
        ExpressionType type = is.kind.getType() == HiveParser.KW_NULL ? ExpressionType.IS_NULL
            : is.kind.getType() == HiveParser.KW_TRUE ? ExpressionType.IS_TRUE : ExpressionType.IS_FALSE;
        return new FixedPostExpression(position, type, value, Objects.nonNull(is.KW_NOT()));
    }

    @Override
    public Object visitValueDefault(HiveParser.ValueDefaultContext ctx) {
        return visit(ctx.primaryExpression());
    }

    @Override
    public Object visitArithmeticUnary(HiveParser.ArithmeticUnaryContext ctx) {
        // The operator's source text, such as "-", picks the unary type.
        return new ArithmeticUnaryExpression(pos(ctx), builder.unaryType(ctx.op.getText()), expression(ctx.valueExpression()));
    }

    @Override
    public Object visitArithmeticBinary(HiveParser.ArithmeticBinaryContext ctx) {
        return new ArithmeticBinaryExpression(pos(ctx), builder.arithmeticType(ctx.op.getText()), expression(ctx.left),
            expression(ctx.right));
    }

    @Override
    public Object visitConcatenation(HiveParser.ConcatenationContext ctx) {
        return new ConcatExpression(pos(ctx), expression(ctx.left), expression(ctx.right));
    }

    @Override
    public Object visitLiteral(HiveParser.LiteralContext ctx) {
        // The literal keeps its exact source text, including any quotes.
        return new LiteralExpression(pos(ctx), ExpressionType.LITERAL, ctx.getText());
    }

    @Override
    public Object visitSimpleCase(HiveParser.SimpleCaseContext ctx) {
        // A simple CASE keeps its operand, while the searched form below passes null. A missing
        // ELSE also gives null through optionalExpression.
        return new CaseExpression(pos(ctx), ExpressionType.CASE, expression(ctx.operand),
            ctx.whenClause().stream().map(this::when).collect(Collectors.toList()), optionalExpression(ctx.elseExpression));
    }

    @Override
    public Object visitSearchedCase(HiveParser.SearchedCaseContext ctx) {
        return new CaseExpression(pos(ctx), ExpressionType.CASE, null,
            ctx.whenClause().stream().map(this::when).collect(Collectors.toList()), optionalExpression(ctx.elseExpression));
    }

    private WhenExpression when(HiveParser.WhenClauseContext ctx) {
        return new WhenExpression(pos(ctx), ExpressionType.WHEN, expression(ctx.condition), expression(ctx.result));
    }

    @Override
    public Object visitCast(HiveParser.CastContext ctx) {
        // The target type is the text covered by the dataType node's position, the same way column
        // types are read.
        return new CastExpression(pos(ctx), expression(ctx.expression()), pos(ctx.dataType()).getText());
    }

    @Override
    public Object visitFunction(HiveParser.FunctionContext ctx) {
        return function(ctx.functionCall());
    }

    private FunctionExpression function(HiveParser.FunctionCallContext ctx) {
        // The name may be qualified, so both the name context and its identifiers are given to the
        // builder.
        String name = builder.functionName(ctx.functionName(), ctx.functionName().identifier());
        HiveParser.WindowSpecContext spec = ctx.windowSpec();
        // A window spec supplies the partition expressions, the sort items and the optional frame.
        // Without OVER, window is null.
        WindowExpression window = Objects.isNull(spec) ? null : window(spec, expressions(spec.expression()),
            spec.sortItem().stream().map(this::sortItem).collect(Collectors.toList()), spec.windowFrame());
        // STAR marks calls such as count(*), and DISTINCT marks calls such as count(DISTINCT x).
        return function(ctx, name, expressions(ctx.expression()), window, Objects.nonNull(ctx.STAR()),
            Objects.nonNull(ctx.KW_DISTINCT()));
    }

    @Override
    public Object visitSubqueryExpression(HiveParser.SubqueryExpressionContext ctx) {
        // A scalar subquery in an expression is tagged SCOPE, while EXISTS uses its own type.
        return subquery(ctx, ctx.queryStatementExpression(), ExpressionType.SCOPE);
    }

    @Override
    public Object visitParenthesized(HiveParser.ParenthesizedContext ctx) {
        // Parentheses produce no node of their own. The inner expression is returned directly.
        return visit(ctx.expression());
    }

    @Override
    public Object visitColumnReference(HiveParser.ColumnReferenceContext ctx) {
        // A dotted reference such as db.t.c is passed as its list of name parts.
        return builder.identifier(pos(ctx), builder.names(ctx.identifier()));
    }

    @Override
    public Object visitSubscript(HiveParser.SubscriptContext ctx) {
        // Covers indexing such as arr[0] or m['k'], with value and index built separately.
        return new SubScriptExpression(pos(ctx), expression(ctx.value), expression(ctx.index));
    }

    // ------------------------------------------------------------------ helpers

    private MultiplePartName tableName(HiveParser.TableNameContext ctx) {
        // The builder gets both the whole name node and its identifier parts.
        return builder.tableName(ctx, ctx.identifier());
    }

    /**
     * Source text of a clause after its leading keyword, e.g. "10" of "LIMIT 10".
     */
    private String afterKeyword(ParserRuleContext ctx) {
        // Absent clauses, such as a query without LIMIT, give null.
        if (Objects.isNull(ctx)) {
            return null;
        }
        // The text starts just after the first token and runs to the clause's last character. For
        // "LIMIT 10" at offset 0, the first token ends at 4, so the text spans 5 to 7 (" 10") and
        // is trimmed.
        return ctx.getStart().getInputStream()
            .getText(Interval.of(ctx.getStart().getStopIndex() + 1, ctx.getStop().getStopIndex())).trim();
    }
}
