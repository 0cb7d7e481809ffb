package com.rallavex.bigmeta.parse.build.antlr.sparksql;

import com.rallavex.bigmeta.base.antlr.sparksql.gen.SparkSQLParser;
import com.rallavex.bigmeta.base.antlr.sparksql.gen.SparkSQLParserBaseVisitor;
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
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.LiteralExpression;
import com.rallavex.bigmeta.parse.ast.expression.LogicalBinaryExpression;
import com.rallavex.bigmeta.parse.ast.expression.NotExpression;
import com.rallavex.bigmeta.parse.ast.expression.ScopeExpression;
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
import com.rallavex.bigmeta.parse.ast.select.AllColumns;
import com.rallavex.bigmeta.parse.ast.select.BaseSelectItem;
import com.rallavex.bigmeta.parse.ast.select.SingleColumn;
import com.rallavex.bigmeta.parse.ast.selectClause.GroupBy;
import com.rallavex.bigmeta.parse.ast.selectClause.Having;
import com.rallavex.bigmeta.parse.ast.selectClause.JoinOn;
import com.rallavex.bigmeta.parse.ast.selectClause.JoinUsing;
import com.rallavex.bigmeta.parse.ast.selectClause.OrderBy;
import com.rallavex.bigmeta.parse.ast.selectClause.SortItem;
import com.rallavex.bigmeta.parse.ast.selectClause.Where;
import com.rallavex.bigmeta.parse.build.antlr.AntlrScopeBuilder;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.JoinType;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.rallavex.bigmeta.parse.meta.IMetaFetcher;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;

/**
 * Turns a Spark SQL parse tree into the project's AST: the root scope (query, insert, create-as) or the schema
 * (CREATE TABLE [LIKE], USE, DROP; SET and other statements without lineage: the unsupported schema) of the statement, with its table- and column-level lineage, in the parser context.
 * Also builds standalone expressions (buildExpressionAst).
 */
public class SparkSQLAntlrNodeVisitor extends SparkSQLParserBaseVisitor<Object> {

    private final SparkSQLParserContext context;

    private final AntlrScopeBuilder builder;

    public SparkSQLAntlrNodeVisitor(SparkSQLParserContext context, IMetaFetcher metaFetcher, ParserOptions parserOptions) {
        this.context = context;
        this.builder = new AntlrScopeBuilder(context, metaFetcher, parserOptions);
    }

    /**
     * Builds the AST of the statement held by the context.
     */
    public void doExtract() {
        SparkSQLParser.SingleStatementContext statement = context.getSingleStatementContext();
        builder.start(sourceText(statement));
        visit(statement.statement());
    }

    @Override
    public Object visitStatementDefault(SparkSQLParser.StatementDefaultContext ctx) {
        builder.finish(scope(ctx.query()));
        return null;
    }

    @Override
    public Object visitDmlStatement(SparkSQLParser.DmlStatementContext ctx) {
        if (Objects.nonNull(ctx.ctes())) {
            visit(ctx.ctes());
        }
        BaseScope query = scope(ctx.query());
        if (query instanceof UnsupportedScope) {
            // INSERT ... VALUES has no source columns
            builder.finish(query);
            return null;
        }
        SparkSQLParser.InsertIntoTableContext insert = (SparkSQLParser.InsertIntoTableContext) ctx.insertInto();
        Map<String, String> partitionMap = new LinkedHashMap<>();
        if (Objects.nonNull(insert.partitionSpec())) {
            for (SparkSQLParser.PartitionValContext val : insert.partitionSpec().partitionVal()) {
                partitionMap.put(builder.name(val.identifier().getText()),
                    Objects.isNull(val.constant()) ? null : unquote(val.constant().getText()));
            }
        }
        List<String> columns = Objects.isNull(insert.identifierList()) ? null : builder.names(insert.identifierList().identifier());
        builder.finish(builder.insert(pos(ctx), multipartName(insert.multipartIdentifier()), columns, partitionMap,
            Objects.nonNull(insert.OVERWRITE()), query));
        return null;
    }

    @Override
    public Object visitUse(SparkSQLParser.UseContext ctx) {
        context.setBaseSchema(UseSchema.builder().position(pos(ctx))
            .databaseName(multipartName(ctx.multipartIdentifier()).getLastPart()).build());
        builder.finish(null);
        return null;
    }

    /**
     * DROP TABLE / VIEW: the dropped table is the statement's output.
     */
    @Override
    public Object visitDropTable(SparkSQLParser.DropTableContext ctx) {
        context.setBaseSchema(builder.createSchema(pos(ctx), multipartName(ctx.multipartIdentifier()), SqlType.DROP));
        builder.finish(null);
        return null;
    }

    @Override
    public Object visitUnsupportedStatement(SparkSQLParser.UnsupportedStatementContext ctx) {
        context.setBaseSchema(UnsupportedSchema.of());
        builder.finish(null);
        return null;
    }

    // ------------------------------------------------------------------ DDL

    @Override
    public Object visitCreateTable(SparkSQLParser.CreateTableContext ctx) {
        SparkSQLParser.CreateTableHeaderContext header = ctx.createTableHeader();
        MultiplePartName name = multipartName(header.multipartIdentifier());
        boolean temporary = Objects.nonNull(header.TEMPORARY());
        boolean external = Objects.nonNull(header.EXTERNAL());
        boolean ifNotExists = Objects.nonNull(header.IF());
        if (Objects.nonNull(ctx.query())) {
            List<String> columns = ctx.colType().stream().map(x -> builder.name(x.identifier().getText()))
                .collect(Collectors.toList());
            BaseScope query = scope(ctx.query());
            builder.finish(builder.createAs(pos(ctx), name, SqlType.CREATE_TABLE_AS_SELECT, columns, temporary,
                ifNotExists, external, query));
            return null;
        }
        CreateSchema schema = builder.createSchema(pos(ctx), name, SqlType.CREATE_TABLE);
        schema.setCreationColumns(ctx.colType().stream().map(this::creationColumn).collect(Collectors.toList()));
        schema.setTemporary(temporary);
        schema.setExternal(external);
        schema.setCreateIfNotExists(ifNotExists);
        fillClauses(schema, ctx.createTableClauses());
        context.setBaseSchema(schema);
        builder.finish(null);
        return null;
    }

    @Override
    public Object visitCreateTableLike(SparkSQLParser.CreateTableLikeContext ctx) {
        CreateSchema schema = builder.createSchema(pos(ctx), tableIdentifier(ctx.target), SqlType.CREATE_TABLE_LIKE);
        MultiplePartName likedName = tableIdentifier(ctx.source);
        schema.setLikedTableName(likedName);
        schema.setCreateIfNotExists(Objects.nonNull(ctx.IF()));
        context.getExternalOutput().getInputTableNames().add(likedName);
        fillClauses(schema, ctx.createTableClauses());
        context.setBaseSchema(schema);
        builder.finish(null);
        return null;
    }

    @Override
    public Object visitCreateView(SparkSQLParser.CreateViewContext ctx) {
        SqlType sqlType = Objects.isNull(ctx.MATERIALIZED()) ? SqlType.CREATE_VIEW_AS_SELECT
            : SqlType.CREATE_MATERIALIZED_VIEW_AS_SELECT;
        List<String> columns = ctx.columnAlias().stream().map(x -> builder.name(x.identifier().getText()))
            .collect(Collectors.toList());
        BaseScope query = scope(ctx.query());
        builder.finish(builder.createAs(pos(ctx), multipartName(ctx.multipartIdentifier()), sqlType, columns,
            Objects.nonNull(ctx.TEMPORARY()), Objects.nonNull(ctx.IF()), false, query));
        return null;
    }

    private void fillClauses(CreateSchema schema, SparkSQLParser.CreateTableClausesContext clauses) {
        if (!clauses.LOCATION().isEmpty()) {
            int index = clauses.children.indexOf(clauses.LOCATION(0));
            schema.setLocation(unquote(clauses.getChild(index + 1).getText()));
        }
        if (!clauses.COMMENT().isEmpty()) {
            int index = clauses.children.indexOf(clauses.COMMENT(0));
            schema.setComment(unquote(clauses.getChild(index + 1).getText()));
        }
        if (!clauses.partitionColumn().isEmpty()) {
            schema.setPartitions(clauses.partitionColumn().stream()
                .map(x -> Objects.nonNull(x.colType()) ? creationColumn(x.colType()) : new CreationColumn(builder.name(x.getText())))
                .collect(Collectors.toList()));
        }
    }

    private CreationColumn creationColumn(SparkSQLParser.ColTypeContext ctx) {
        return new CreationColumn(builder.name(ctx.identifier().getText()), pos(ctx.dataType()).getText(),
            Objects.isNull(ctx.STRING()) ? null : unquote(ctx.STRING().getText()));
    }

    // ------------------------------------------------------------------ queries

    @Override
    public Object visitQuery(SparkSQLParser.QueryContext ctx) {
        if (Objects.nonNull(ctx.ctes())) {
            visit(ctx.ctes());
        }
        SparkSQLParser.QueryTermContext term = ctx.queryTerm();
        if (term instanceof SparkSQLParser.QueryTermDefaultContext
            && ((SparkSQLParser.QueryTermDefaultContext) term).queryPrimary() instanceof SparkSQLParser.QueryPrimaryDefaultContext) {
            // ORDER BY / LIMIT of a single SELECT belong to that SELECT
            SparkSQLParser.QueryPrimaryDefaultContext primary =
                (SparkSQLParser.QueryPrimaryDefaultContext) ((SparkSQLParser.QueryTermDefaultContext) term).queryPrimary();
            return specification((SparkSQLParser.RegularQuerySpecificationContext) primary.querySpecification(), pos(ctx),
                ctx.queryOrganization());
        }
        return visit(term);
    }

    @Override
    public Object visitCtes(SparkSQLParser.CtesContext ctx) {
        builder.setWithCtePart(ctx);
        for (SparkSQLParser.NamedQueryContext namedQuery : ctx.namedQuery()) {
            builder.defineCte(builder.name(namedQuery.name.getText()), () -> scope(namedQuery.query()));
        }
        return null;
    }

    @Override
    public Object visitSetOperation(SparkSQLParser.SetOperationContext ctx) {
        List<BaseScope> children = Lists.newArrayList();
        List<String> unionTypes = Lists.newArrayList();
        collectSetOperation(ctx, children, unionTypes);
        return builder.union(pos(ctx), children, unionTypes);
    }

    /**
     * Flattens a left-deep chain of set operations into its branches and operators.
     */
    private void collectSetOperation(SparkSQLParser.QueryTermContext ctx, List<BaseScope> children, List<String> unionTypes) {
        if (ctx instanceof SparkSQLParser.SetOperationContext) {
            SparkSQLParser.SetOperationContext operation = (SparkSQLParser.SetOperationContext) ctx;
            collectSetOperation(operation.left, children, unionTypes);
            unionTypes.add(builder.unionType(operation.operator.getText(),
                Objects.isNull(operation.setQuantifier()) ? null : operation.setQuantifier().getText()));
            collectSetOperation(operation.right, children, unionTypes);
        } else {
            children.add(scope(ctx));
        }
    }

    @Override
    public Object visitSubquery(SparkSQLParser.SubqueryContext ctx) {
        return visit(ctx.query());
    }

    @Override
    public Object visitInlineTableDefault(SparkSQLParser.InlineTableDefaultContext ctx) {
        return UnsupportedScope.of();
    }

    @Override
    public Object visitRegularQuerySpecification(SparkSQLParser.RegularQuerySpecificationContext ctx) {
        return specification(ctx, pos(ctx), null);
    }

    private BaseScope specification(SparkSQLParser.RegularQuerySpecificationContext ctx, NodePosition position,
                                    SparkSQLParser.QueryOrganizationContext organization) {
        BaseScope fromScope = Objects.isNull(ctx.fromClause()) ? null : scope(ctx.fromClause());
        SparkSQLParser.SelectClauseContext select = ctx.selectClause();
        List<BaseSelectItem> selectItems = select.namedExpression().stream().map(this::selectItem).collect(Collectors.toList());
        Where where = Objects.isNull(ctx.whereClause()) ? null
            : new Where(pos(ctx.whereClause().booleanExpression()), expression(ctx.whereClause().booleanExpression()));
        GroupBy groupBy = null;
        if (Objects.nonNull(ctx.aggregationClause())) {
            List<SparkSQLParser.ExpressionContext> items = ctx.aggregationClause().expression();
            groupBy = new GroupBy(builder.position(items.get(0), items.get(items.size() - 1)), expressions(items));
            groupBy.setHasRollup(Objects.nonNull(ctx.aggregationClause().ROLLUP()) || Objects.nonNull(ctx.aggregationClause().CUBE()));
        }
        Having having = Objects.isNull(ctx.havingClause()) ? null
            : new Having(pos(ctx.havingClause().booleanExpression()), expression(ctx.havingClause().booleanExpression()));
        OrderBy orderBy = null;
        String limit = null;
        if (Objects.nonNull(organization)) {
            List<SparkSQLParser.SortItemContext> items = organization.sortItem();
            if (!items.isEmpty()) {
                orderBy = new OrderBy(builder.position(items.get(0), items.get(items.size() - 1)),
                    items.stream().map(this::sortItem).collect(Collectors.toList()));
            }
            if (Objects.nonNull(organization.LIMIT())) {
                limit = Objects.nonNull(organization.ALL()) ? organization.ALL().getText()
                    : pos(organization.expression(organization.expression().size() - 1)).getText();
            }
        }
        boolean distinct = Objects.nonNull(select.setQuantifier()) && Objects.nonNull(select.setQuantifier().DISTINCT());
        return builder.project(position, pos(select), selectItems, distinct, fromScope, where, groupBy, having, orderBy, limit);
    }

    private BaseSelectItem selectItem(SparkSQLParser.NamedExpressionContext ctx) {
        if (Objects.nonNull(ctx.star())) {
            List<SparkSQLParser.IdentifierContext> prefix = ctx.star().identifier();
            return new AllColumns(pos(ctx), prefix.isEmpty() ? null : String.join(".", builder.names(prefix)), new HashSet<>());
        }
        IdentifierExpression alias = Objects.isNull(ctx.name) ? null
            : new IdentifierExpression(pos(ctx.name), ExpressionType.IDENTIFIER, builder.name(ctx.name.getText()));
        return new SingleColumn(pos(ctx), expression(ctx.expression()), alias);
    }

    private SortItem sortItem(SparkSQLParser.SortItemContext ctx) {
        SortItem.Ordering ordering = SortItem.Ordering.NONE;
        if (Objects.nonNull(ctx.ordering)) {
            ordering = ctx.ordering.getType() == SparkSQLParser.DESC ? SortItem.Ordering.DESCENDING : SortItem.Ordering.ASCENDING;
        }
        return new SortItem(pos(ctx), expression(ctx.expression()), ordering);
    }

    @Override
    public Object visitFromClause(SparkSQLParser.FromClauseContext ctx) {
        BaseScope current = scope(ctx.relation(0));
        for (int i = 1; i < ctx.relation().size(); i++) {
            JoinScope joinScope = current instanceof JoinScope ? (JoinScope) current : builder.join(pos(ctx), current);
            builder.addJoin(joinScope, JoinType.CROSS_JOIN, scope(ctx.relation(i)), null);
            current = joinScope;
        }
        for (SparkSQLParser.LateralViewContext view : ctx.lateralView()) {
            List<SparkSQLParser.IdentifierContext> aliases = view.identifier();
            List<IdentifierExpression> columnAliases = aliases.subList(1, aliases.size()).stream()
                .map(x -> new IdentifierExpression(pos(x), ExpressionType.IDENTIFIER, builder.name(x.getText())))
                .collect(Collectors.toList());
            current = builder.lateralView(pos(view), current, function(view.functionCall()),
                builder.name(view.tblName.getText()), columnAliases);
        }
        if (current instanceof JoinScope) {
            current.setPosition(builder.position(ctx.relation(0), ctx));
        }
        return current;
    }

    @Override
    public Object visitRelation(SparkSQLParser.RelationContext ctx) {
        BaseScope current = scope(ctx.relationPrimary());
        for (SparkSQLParser.JoinRelationContext join : ctx.joinRelation()) {
            JoinScope joinScope = current instanceof JoinScope ? (JoinScope) current : builder.join(pos(ctx), current);
            JoinType joinType = builder.joinType(join.joinType().getText() + "join");
            BaseScope right = scope(join.right);
            JoinOn joinOn = null;
            SparkSQLParser.JoinCriteriaContext criteria = join.joinCriteria();
            if (Objects.nonNull(criteria) && Objects.nonNull(criteria.expression())) {
                joinOn = new JoinOn(pos(criteria.expression()), joinType, expression(criteria.expression()));
            } else if (Objects.nonNull(criteria)) {
                joinOn = new JoinUsing(pos(criteria), joinType, criteria.identifierList().identifier().stream()
                    .map(x -> new IdentifierExpression(pos(x), ExpressionType.IDENTIFIER, builder.name(x.getText())))
                    .collect(Collectors.toList()));
            }
            builder.addJoin(joinScope, joinType, right, joinOn);
            current = joinScope;
        }
        if (current instanceof JoinScope) {
            current.setPosition(pos(ctx));
        }
        return current;
    }

    @Override
    public Object visitTableName(SparkSQLParser.TableNameContext ctx) {
        return builder.relation(pos(ctx), multipartName(ctx.multipartIdentifier()), alias(ctx.tableAlias()));
    }

    @Override
    public Object visitAliasedQuery(SparkSQLParser.AliasedQueryContext ctx) {
        return builder.aliased(scope(ctx.query()), alias(ctx.tableAlias()), pos(ctx));
    }

    @Override
    public Object visitAliasedRelation(SparkSQLParser.AliasedRelationContext ctx) {
        return builder.aliased(scope(ctx.relation()), alias(ctx.tableAlias()), null);
    }

    private String alias(SparkSQLParser.TableAliasContext ctx) {
        return Objects.isNull(ctx.identifier()) ? null : builder.name(ctx.identifier().getText());
    }

    // ------------------------------------------------------------------ expressions

    @Override
    public Object visitExpression(SparkSQLParser.ExpressionContext ctx) {
        return visit(ctx.booleanExpression());
    }

    @Override
    public Object visitLogicalNot(SparkSQLParser.LogicalNotContext ctx) {
        return new NotExpression(pos(ctx), expression(ctx.booleanExpression()));
    }

    @Override
    public Object visitExists(SparkSQLParser.ExistsContext ctx) {
        return ScopeExpression.builder().nodePosition(pos(ctx)).type(ExpressionType.EXISTS)
            .scope(scope(ctx.query())).hasExists(true).build();
    }

    @Override
    public Object visitLogicalBinary(SparkSQLParser.LogicalBinaryContext ctx) {
        ExpressionType type = ctx.operator.getType() == SparkSQLParser.AND ? ExpressionType.AND : ExpressionType.OR;
        return new LogicalBinaryExpression(pos(ctx), type, expression(ctx.left), expression(ctx.right));
    }

    @Override
    public Object visitPredicated(SparkSQLParser.PredicatedContext ctx) {
        BaseExpression value = expression(ctx.valueExpression());
        SparkSQLParser.PredicateContext predicate = ctx.predicate();
        if (Objects.isNull(predicate)) {
            return value;
        }
        NodePosition position = pos(ctx);
        if (predicate instanceof SparkSQLParser.ComparisonContext) {
            SparkSQLParser.ComparisonContext comparison = (SparkSQLParser.ComparisonContext) predicate;
            return new ComparisonExpression(position, builder.comparisonType(comparison.comparisonOperator().getText()),
                value, expression(comparison.right), false);
        }
        if (predicate instanceof SparkSQLParser.BetweenContext) {
            SparkSQLParser.BetweenContext between = (SparkSQLParser.BetweenContext) predicate;
            return new BetweenExpression(position, ExpressionType.BETWEEN, value, expression(between.upper),
                expression(between.lower), Objects.nonNull(between.NOT()));
        }
        if (predicate instanceof SparkSQLParser.InSubqueryContext) {
            SparkSQLParser.InSubqueryContext in = (SparkSQLParser.InSubqueryContext) predicate;
            BaseExpression subquery = ScopeExpression.builder().nodePosition(pos(in.query()))
                .type(ExpressionType.SCOPE).scope(scope(in.query())).build();
            return new ComparisonRangeExpression(position, ExpressionType.IN, value, Lists.newArrayList(subquery),
                Objects.nonNull(in.NOT()));
        }
        if (predicate instanceof SparkSQLParser.InListContext) {
            SparkSQLParser.InListContext in = (SparkSQLParser.InListContext) predicate;
            return new ComparisonRangeExpression(position, ExpressionType.IN, value, expressions(in.expression()),
                Objects.nonNull(in.NOT()));
        }
        if (predicate instanceof SparkSQLParser.LikeContext) {
            SparkSQLParser.LikeContext like = (SparkSQLParser.LikeContext) predicate;
            return new ComparisonExpression(position, builder.comparisonType(like.kind.getText()), value,
                expression(like.pattern), Objects.nonNull(like.NOT()));
        }
        SparkSQLParser.IsPredicateContext is = (SparkSQLParser.IsPredicateContext) predicate;
        ExpressionType type = is.kind.getType() == SparkSQLParser.NULL ? ExpressionType.IS_NULL
            : is.kind.getType() == SparkSQLParser.TRUE ? ExpressionType.IS_TRUE : ExpressionType.IS_FALSE;
        return new FixedPostExpression(position, type, value, Objects.nonNull(is.NOT()));
    }

    @Override
    public Object visitValueExpressionDefault(SparkSQLParser.ValueExpressionDefaultContext ctx) {
        return visit(ctx.primaryExpression());
    }

    @Override
    public Object visitArithmeticUnary(SparkSQLParser.ArithmeticUnaryContext ctx) {
        return new ArithmeticUnaryExpression(pos(ctx), builder.unaryType(ctx.operator.getText()), expression(ctx.valueExpression()));
    }

    @Override
    public Object visitArithmeticBinary(SparkSQLParser.ArithmeticBinaryContext ctx) {
        return new ArithmeticBinaryExpression(pos(ctx), builder.arithmeticType(ctx.operator.getText()),
            expression(ctx.left), expression(ctx.right));
    }

    @Override
    public Object visitConcatenation(SparkSQLParser.ConcatenationContext ctx) {
        return new ConcatExpression(pos(ctx), expression(ctx.left), expression(ctx.right));
    }

    @Override
    public Object visitConstantDefault(SparkSQLParser.ConstantDefaultContext ctx) {
        return new LiteralExpression(pos(ctx), ExpressionType.LITERAL, ctx.getText());
    }

    @Override
    public Object visitSimpleCase(SparkSQLParser.SimpleCaseContext ctx) {
        return new CaseExpression(pos(ctx), ExpressionType.CASE, expression(ctx.value),
            ctx.whenClause().stream().map(this::when).collect(Collectors.toList()),
            Objects.isNull(ctx.elseExpression) ? null : expression(ctx.elseExpression));
    }

    @Override
    public Object visitSearchedCase(SparkSQLParser.SearchedCaseContext ctx) {
        return new CaseExpression(pos(ctx), ExpressionType.CASE, null,
            ctx.whenClause().stream().map(this::when).collect(Collectors.toList()),
            Objects.isNull(ctx.elseExpression) ? null : expression(ctx.elseExpression));
    }

    private WhenExpression when(SparkSQLParser.WhenClauseContext ctx) {
        return new WhenExpression(pos(ctx), ExpressionType.WHEN, expression(ctx.condition), expression(ctx.result));
    }

    @Override
    public Object visitCast(SparkSQLParser.CastContext ctx) {
        return new CastExpression(pos(ctx), expression(ctx.expression()), pos(ctx.dataType()).getText());
    }

    @Override
    public Object visitFunction(SparkSQLParser.FunctionContext ctx) {
        return function(ctx.functionCall());
    }

    private FunctionExpression function(SparkSQLParser.FunctionCallContext ctx) {
        String name = ctx.functionName().identifier().isEmpty() ? builder.caseSensitive(ctx.functionName().getText())
            : String.join(".", builder.names(ctx.functionName().identifier()));
        WindowExpression window = null;
        if (Objects.nonNull(ctx.windowSpec())) {
            SparkSQLParser.WindowSpecContext spec = ctx.windowSpec();
            window = new WindowExpression(pos(spec), ExpressionType.WINDOW, expressions(spec.expression()),
                spec.sortItem().stream().map(this::sortItem).collect(Collectors.toList()));
            if (Objects.nonNull(spec.windowFrame())) {
                window.setWindowFrame(pos(spec.windowFrame()).getText());
            }
        }
        FunctionExpression function = new FunctionExpression(pos(ctx), ExpressionType.FUNCTION, name,
            expressions(ctx.expression()), window);
        function.setHasStar(Objects.nonNull(ctx.ASTERISK()));
        function.setDistinct(Objects.nonNull(ctx.setQuantifier()) && Objects.nonNull(ctx.setQuantifier().DISTINCT()));
        return function;
    }

    @Override
    public Object visitSubqueryExpression(SparkSQLParser.SubqueryExpressionContext ctx) {
        return ScopeExpression.builder().nodePosition(pos(ctx)).type(ExpressionType.SCOPE).scope(scope(ctx.query())).build();
    }

    @Override
    public Object visitParenthesizedExpression(SparkSQLParser.ParenthesizedExpressionContext ctx) {
        return visit(ctx.expression());
    }

    @Override
    public Object visitColumnReference(SparkSQLParser.ColumnReferenceContext ctx) {
        return builder.identifier(pos(ctx), builder.names(ctx.identifier()));
    }

    @Override
    public Object visitSubscript(SparkSQLParser.SubscriptContext ctx) {
        return new SubScriptExpression(pos(ctx), expression(ctx.value), expression(ctx.index));
    }

    // ------------------------------------------------------------------ helpers

    private BaseScope scope(ParserRuleContext ctx) {
        return (BaseScope) visit(ctx);
    }

    private BaseExpression expression(ParserRuleContext ctx) {
        return (BaseExpression) visit(ctx);
    }

    private List<BaseExpression> expressions(List<? extends ParserRuleContext> contexts) {
        return contexts.stream().map(this::expression).collect(Collectors.toList());
    }

    /**
     * The whole text the parse tree was read from.
     */
    private static String sourceText(ParserRuleContext ctx) {
        CharStream stream = ctx.getStart().getInputStream();
        return stream.getText(Interval.of(0, stream.size() - 1));
    }

    private NodePosition pos(ParserRuleContext ctx) {
        return builder.position(ctx);
    }

    private MultiplePartName multipartName(SparkSQLParser.MultipartIdentifierContext ctx) {
        return builder.tableName(ctx, ctx.identifier());
    }

    private MultiplePartName tableIdentifier(SparkSQLParser.TableIdentifierContext ctx) {
        return builder.tableName(ctx, ctx.identifier());
    }

    private static String unquote(String literal) {
        if (literal.length() > 1 && (literal.startsWith("'") || literal.startsWith("\""))) {
            return literal.substring(1, literal.length() - 1);
        }
        return literal;
    }
}
