/*
 * Walks the ANTLR parse tree of a single Spark SQL statement and turns it into AST nodes, with
 * almost all node construction handed to one AntlrScopeBuilder that shares this visitor's parser
 * context. doExtract drives everything: it starts the builder on the statement's input stream,
 * visits the statement, and passes the result to finish. Queries, INSERT and CREATE ... AS return
 * a scope from visit. CREATE TABLE, USE, DROP and unsupported statements instead store a schema on
 * the shared context and return null. Query visitors recurse through scope helpers into FROM, join
 * and relation visitors, and expression visitors recurse through expression helpers.
 */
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

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import static com.rallavex.bigmeta.parse.build.antlr.AntlrScopeBuilder.unquote;

/**
 * Turns a Spark SQL parse tree into the project's AST: the root scope (query, insert, create-as) or the schema
 * (CREATE TABLE [LIKE], USE, DROP; SET and other statements without lineage: the unsupported schema) of the statement, with its table- and column-level lineage, in the parser context.
 * Also builds standalone expressions (buildExpressionAst).
 */
public class SparkSQLAntlrNodeVisitor extends SparkSQLParserBaseVisitor<Object> implements AntlrNodeVisitor {

    /**
     * Shared with the builder; the DDL, USE and DROP visitors write their result schema into it
     * rather than returning it.
     */
    private final SparkSQLParserContext context;

    /**
     * Created once per visitor over the same context, so scopes, CTEs and schemas built during one
     * traversal all land in the same parser state.
     */
    private final AntlrScopeBuilder builder;

    /**
     * The builder receives the same context object this visitor keeps, plus the metadata fetcher
     * and options it needs to resolve tables and columns.
     */
    public SparkSQLAntlrNodeVisitor(SparkSQLParserContext context, IMetaFetcher metaFetcher, ParserOptions parserOptions) {
        this.context = context;
        this.builder = new AntlrScopeBuilder(context, metaFetcher, parserOptions);
    }

    /**
     * Returns the single builder made in the constructor; every helper call in this class goes
     * through that one instance.
     */
    @Override
    public AntlrScopeBuilder builder() {
        return builder;
    }

    /**
     * Builds the AST of the statement held by the context.
     */
    public void doExtract() {
        SparkSQLParser.SingleStatementContext statement = context.getSingleStatementContext();
        // start must run before any visit, because the visitors immediately call builder methods
        // that rely on it; it is given the input stream of the statement's first token.
        builder.start(statement.getStart().getInputStream());
        // finish receives whatever the statement visitor returned: a scope for queries, INSERT and
        // CREATE ... AS, or null for statements that already put a schema on the context.
        builder.finish(visit(statement.statement()));
    }

    @Override
    public Object visitDmlStatement(SparkSQLParser.DmlStatementContext ctx) {
        // CTEs are registered before the main query is built, so that table references in the
        // query can resolve against them.
        if (Objects.nonNull(ctx.ctes())) {
            visit(ctx.ctes());
        }
        // The source query is built before the insert target is read, so its scope can be checked
        // and handed to builder.insert.
        BaseScope query = scope(ctx.query());
        if (query instanceof UnsupportedScope) {
            // INSERT ... VALUES has no source columns
            return query;
        }
        // The insertInto alternative is cast to the table form; the target name, column list,
        // partition spec and OVERWRITE flag all come from it.
        SparkSQLParser.InsertIntoTableContext insert = (SparkSQLParser.InsertIntoTableContext) ctx.insertInto();
        // A LinkedHashMap keeps partitions in the order written. For PARTITION (dt = '1', hr),
        // each partitionVal passes its identifier and constant to putPartition in that order.
        Map<String, String> partitionMap = new LinkedHashMap<>();
        if (Objects.nonNull(insert.partitionSpec())) {
            insert.partitionSpec().partitionVal().forEach(x -> builder.putPartition(partitionMap, x.identifier(), x.constant()));
        }
        // Without an explicit column list the value is null, not an empty list, so the builder can
        // tell "no list" apart from a list.
        List<String> columns = Objects.isNull(insert.identifierList()) ? null : builder.names(insert.identifierList().identifier());
        // OVERWRITE is passed as a flag: INSERT OVERWRITE gives true and INSERT INTO gives false.
        return builder.insert(pos(ctx), multipartName(insert.multipartIdentifier()), columns, partitionMap,
            Objects.nonNull(insert.OVERWRITE()), query);
    }

    @Override
    public Object visitUse(SparkSQLParser.UseContext ctx) {
        // Only the last part of the multipart name becomes the database, so USE a.b records "b".
        context.setBaseSchema(UseSchema.builder().position(pos(ctx))
            .databaseName(multipartName(ctx.multipartIdentifier()).getLastPart()).build());
        return null;
    }

    /**
     * DROP TABLE / VIEW: the dropped table is the statement's output.
     */
    @Override
    public Object visitDropTable(SparkSQLParser.DropTableContext ctx) {
        // The dropped table is built through the same createSchema path as other DDL, with
        // SqlType.DROP marking the statement kind.
        context.setBaseSchema(builder.createSchema(pos(ctx), multipartName(ctx.multipartIdentifier()), SqlType.DROP));
        return null;
    }

    @Override
    public Object visitUnsupportedStatement(SparkSQLParser.UnsupportedStatementContext ctx) {
        // Statements with no lineage still get a schema, so the context always ends up with a
        // result for them; visit returns null here.
        context.setBaseSchema(UnsupportedSchema.of());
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
        // With an AS query this is CREATE TABLE AS SELECT, and a scope is returned. Only the
        // column names are taken from colType, and the declared types are not used on this path.
        if (Objects.nonNull(ctx.query())) {
            List<String> columns = ctx.colType().stream().map(x -> builder.name(x.identifier().getText()))
                .collect(Collectors.toList());
            BaseScope query = scope(ctx.query());
            return builder.createAs(pos(ctx), name, SqlType.CREATE_TABLE_AS_SELECT, columns, temporary, ifNotExists,
                external, query);
        }
        // Without a query, each colType becomes a full CreationColumn. The null last argument
        // means there is no LIKE source table.
        CreateSchema schema = builder.createTable(pos(ctx), name,
            ctx.colType().stream().map(this::creationColumn).collect(Collectors.toList()), null);
        schema.setTemporary(temporary);
        schema.setExternal(external);
        schema.setCreateIfNotExists(ifNotExists);
        // The flags and clauses are set on the schema before it is stored on the context, so the
        // stored schema is complete.
        fillClauses(schema, ctx.createTableClauses());
        context.setBaseSchema(schema);
        return null;
    }

    @Override
    public Object visitCreateTableLike(SparkSQLParser.CreateTableLikeContext ctx) {
        // The column list is null because the columns come from the source table of the LIKE.
        CreateSchema schema = builder.createTable(pos(ctx), tableIdentifier(ctx.target), null, tableIdentifier(ctx.source));
        schema.setCreateIfNotExists(Objects.nonNull(ctx.IF()));
        fillClauses(schema, ctx.createTableClauses());
        context.setBaseSchema(schema);
        return null;
    }

    @Override
    public Object visitCreateView(SparkSQLParser.CreateViewContext ctx) {
        // A missing MATERIALIZED keyword means a plain view. Both kinds go through createAs, with
        // external always passed as false.
        SqlType sqlType = Objects.isNull(ctx.MATERIALIZED()) ? SqlType.CREATE_VIEW_AS_SELECT
            : SqlType.CREATE_MATERIALIZED_VIEW_AS_SELECT;
        // Column aliases list only names, e.g. CREATE VIEW v (a, b) AS ... gives ["a", "b"].
        List<String> columns = ctx.columnAlias().stream().map(x -> builder.name(x.identifier().getText()))
            .collect(Collectors.toList());
        BaseScope query = scope(ctx.query());
        return builder.createAs(pos(ctx), multipartName(ctx.multipartIdentifier()), sqlType, columns,
            Objects.nonNull(ctx.TEMPORARY()), Objects.nonNull(ctx.IF()), false, query);
    }

    private void fillClauses(CreateSchema schema, SparkSQLParser.CreateTableClausesContext clauses) {
        // The value is the child right after the first LOCATION token. With children [LOCATION,
        // '/p'], index is 0, so child 1's text "'/p'" is unquoted to /p. Only the first occurrence
        // is read.
        if (!clauses.LOCATION().isEmpty()) {
            int index = clauses.children.indexOf(clauses.LOCATION(0));
            schema.setLocation(unquote(clauses.getChild(index + 1).getText()));
        }
        // COMMENT is located the same way as LOCATION: the token after the first COMMENT keyword,
        // with its quotes removed.
        if (!clauses.COMMENT().isEmpty()) {
            int index = clauses.children.indexOf(clauses.COMMENT(0));
            schema.setComment(unquote(clauses.getChild(index + 1).getText()));
        }
        if (!clauses.partitionColumn().isEmpty()) {
            // Partition columns with a type become full columns. A bare name, as in PARTITIONED BY
            // (dt), becomes a name-only column built from the node's whole text.
            schema.setPartitions(clauses.partitionColumn().stream()
                .map(x -> Objects.nonNull(x.colType()) ? creationColumn(x.colType()) : new CreationColumn(builder.name(x.getText())))
                .collect(Collectors.toList()));
        }
    }

    private CreationColumn creationColumn(SparkSQLParser.ColTypeContext ctx) {
        // The type text is read through the position of the dataType node. The column comment is
        // null when no STRING follows; otherwise it is unquoted.
        return new CreationColumn(builder.name(ctx.identifier().getText()), pos(ctx.dataType()).getText(),
            Objects.isNull(ctx.STRING()) ? null : unquote(ctx.STRING().getText()));
    }

    // ------------------------------------------------------------------ queries

    @Override
    public Object visitQuery(SparkSQLParser.QueryContext ctx) {
        // CTEs are registered first, as in visitDmlStatement, so both top-level and nested queries
        // can reference them.
        if (Objects.nonNull(ctx.ctes())) {
            visit(ctx.ctes());
        }
        SparkSQLParser.QueryTermContext term = ctx.queryTerm();
        // Only when the term is one plain SELECT does the query organization (ORDER BY, LIMIT) go
        // into that SELECT's project. Any other term, such as a set operation, is visited on its
        // own without it.
        if (term instanceof SparkSQLParser.QueryTermDefaultContext
            && ((SparkSQLParser.QueryTermDefaultContext) term).queryPrimary() instanceof SparkSQLParser.QueryPrimaryDefaultContext) {
            // ORDER BY / LIMIT of a single SELECT belong to that SELECT
            SparkSQLParser.QueryPrimaryDefaultContext primary =
                (SparkSQLParser.QueryPrimaryDefaultContext) ((SparkSQLParser.QueryTermDefaultContext) term).queryPrimary();
            // The query's own position is used instead of the specification's, so the project
            // spans the ORDER BY and LIMIT as well.
            return specification((SparkSQLParser.RegularQuerySpecificationContext) primary.querySpecification(), pos(ctx),
                ctx.queryOrganization());
        }
        return visit(term);
    }

    @Override
    public Object visitCtes(SparkSQLParser.CtesContext ctx) {
        // The CTE node is handed to the builder before any name is defined.
        builder.setWithCtePart(ctx);
        for (SparkSQLParser.NamedQueryContext namedQuery : ctx.namedQuery()) {
            // Each CTE is defined in the order written. Its query is passed as a supplier rather
            // than built here, so building it is left to defineCte.
            builder.defineCte(builder.name(namedQuery.name.getText()), () -> scope(namedQuery.query()));
        }
        return null;
    }

    @Override
    public Object visitSetOperation(SparkSQLParser.SetOperationContext ctx) {
        // After collection, children always holds one more entry than unionTypes, and operator i
        // sits between child i and child i + 1.
        List<BaseScope> children = Lists.newArrayList();
        List<String> unionTypes = Lists.newArrayList();
        collectSetOperation(ctx, children, unionTypes);
        return builder.union(pos(ctx), children, unionTypes);
    }

    /**
     * Flattens a left-deep chain of set operations into its branches and operators.
     */
    private void collectSetOperation(SparkSQLParser.QueryTermContext ctx, List<BaseScope> children, List<String> unionTypes) {
        // A UNION B EXCEPT C parses left-deep as ((A UNION B) EXCEPT C). Recursing left, then
        // recording the operator, then recursing right gives children [A, B, C] and types [UNION,
        // EXCEPT].
        if (ctx instanceof SparkSQLParser.SetOperationContext) {
            SparkSQLParser.SetOperationContext operation = (SparkSQLParser.SetOperationContext) ctx;
            collectSetOperation(operation.left, children, unionTypes);
            // The quantifier is null when neither ALL nor DISTINCT is written, which leaves the
            // default to unionType.
            unionTypes.add(builder.unionType(operation.operator.getText(),
                Objects.isNull(operation.setQuantifier()) ? null : operation.setQuantifier().getText()));
            collectSetOperation(operation.right, children, unionTypes);
        } else {
            // Any non-set-operation term is a leaf branch and is built as its own scope.
            children.add(scope(ctx));
        }
    }

    @Override
    public Object visitSubquery(SparkSQLParser.SubqueryContext ctx) {
        // The parentheses add nothing, so the inner query's result is returned unchanged.
        return visit(ctx.query());
    }

    @Override
    public Object visitInlineTableDefault(SparkSQLParser.InlineTableDefaultContext ctx) {
        // VALUES rows have no source columns. This is the scope that visitDmlStatement checks for
        // before it reads the insert target.
        return UnsupportedScope.of();
    }

    @Override
    public Object visitRegularQuerySpecification(SparkSQLParser.RegularQuerySpecificationContext ctx) {
        // A SELECT reached on its own path, such as a branch of a set operation, has no ORDER BY
        // or LIMIT of its own.
        return specification(ctx, pos(ctx), null);
    }

    private BaseScope specification(SparkSQLParser.RegularQuerySpecificationContext ctx, NodePosition position,
                                    SparkSQLParser.QueryOrganizationContext organization) {
        // FROM is built before the select items, WHERE, GROUP BY and HAVING. It is null when the
        // SELECT has no FROM clause.
        BaseScope fromScope = Objects.isNull(ctx.fromClause()) ? null : scope(ctx.fromClause());
        SparkSQLParser.SelectClauseContext select = ctx.selectClause();
        List<BaseSelectItem> selectItems = select.namedExpression().stream().map(this::selectItem).collect(Collectors.toList());
        Where where = Objects.isNull(ctx.whereClause()) ? null : where(ctx.whereClause().booleanExpression());
        SparkSQLParser.AggregationClauseContext aggregation = ctx.aggregationClause();
        // A single flag covers both ROLLUP and CUBE; plain GROUP BY passes false.
        GroupBy groupBy = Objects.isNull(aggregation) ? null : groupBy(aggregation.expression(),
            Objects.nonNull(aggregation.ROLLUP()) || Objects.nonNull(aggregation.CUBE()));
        Having having = Objects.isNull(ctx.havingClause()) ? null : having(ctx.havingClause().booleanExpression());
        OrderBy orderBy = null;
        String limit = null;
        if (Objects.nonNull(organization)) {
            if (!organization.sortItem().isEmpty()) {
                orderBy = orderBy(organization.sortItem(), this::sortItem);
            }
            if (Objects.nonNull(organization.LIMIT())) {
                // LIMIT ALL is kept as the text "ALL". Otherwise the limit is the last of the
                // organization's expressions, after any listed earlier in the clause, so LIMIT 10
                // yields "10".
                limit = Objects.nonNull(organization.ALL()) ? organization.ALL().getText()
                    : pos(organization.expression(organization.expression().size() - 1)).getText();
            }
        }
        // Only DISTINCT sets the flag; ALL or no quantifier gives false.
        boolean distinct = Objects.nonNull(select.setQuantifier()) && Objects.nonNull(select.setQuantifier().DISTINCT());
        return builder.project(position, pos(select), selectItems, distinct, fromScope, where, groupBy, having, orderBy, limit);
    }

    private BaseSelectItem selectItem(SparkSQLParser.NamedExpressionContext ctx) {
        // A star, optionally qualified as in t.*, becomes an all-columns item with that qualifier.
        if (Objects.nonNull(ctx.star())) {
            return allColumns(ctx, ctx.star().identifier());
        }
        // The alias comes from the name label and is absent when the item has no AS name.
        return new SingleColumn(pos(ctx), expression(ctx.expression()), identifier(ctx.name));
    }

    private SortItem sortItem(SparkSQLParser.SortItemContext ctx) {
        // The ordering token is compared against DESC to decide sort direction.
        return sortItem(ctx, ctx.expression(), ctx.ordering, SparkSQLParser.DESC);
    }

    @Override
    public Object visitFromClause(SparkSQLParser.FromClauseContext ctx) {
        // Comma-separated relations are combined by crossJoin, and each is built through scope.
        BaseScope current = builder.crossJoin(pos(ctx), ctx.relation(), this::scope);
        // Lateral views apply in order, each wrapping the scope built so far, so a second view
        // sees the first view's columns.
        for (SparkSQLParser.LateralViewContext view : ctx.lateralView()) {
            List<SparkSQLParser.IdentifierContext> aliases = view.identifier();
            // The table alias comes from tblName, and the identifiers after the first are the
            // column aliases. For LATERAL VIEW explode(m) t AS k, v, the identifiers are [t, k, v]
            // and the columns are [k, v].
            current = builder.lateralView(pos(view), current, function(view.functionCall()),
                builder.name(view.tblName.getText()), identifiers(aliases.subList(1, aliases.size())));
        }
        // A join result gets a position running from the first relation to the end of the FROM
        // clause, so it covers every joined table.
        if (current instanceof JoinScope) {
            current.setPosition(builder.position(ctx.relation(0), ctx));
        }
        return current;
    }

    @Override
    public Object visitRelation(SparkSQLParser.RelationContext ctx) {
        BaseScope current = scope(ctx.relationPrimary());
        // Joins fold left to right: a JOIN b JOIN c becomes ((a JOIN b) JOIN c), with each step
        // wrapping the previous result.
        for (SparkSQLParser.JoinRelationContext join : ctx.joinRelation()) {
            // The join keyword text is suffixed with "join", e.g. LEFT OUTER gives
            // "LEFTOUTERjoin"; a bare JOIN with empty type text gives "join".
            JoinType joinType = builder.joinType(join.joinType().getText() + "join");
            BaseScope right = scope(join.right);
            SparkSQLParser.JoinCriteriaContext criteria = join.joinCriteria();
            // No criteria gives a null condition, as in a cross join. An ON expression goes to
            // joinOn, and USING goes to joinUsing with its column identifiers.
            JoinOn joinOn = Objects.isNull(criteria) ? null : Objects.nonNull(criteria.expression())
                ? joinOn(joinType, criteria.expression()) : joinUsing(criteria, joinType, criteria.identifierList().identifier());
            current = builder.join(pos(ctx), current, joinType, right, joinOn);
        }
        if (current instanceof JoinScope) {
            // The relation's own position replaces the per-step positions, so the outermost join
            // covers the whole relation.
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
        // An aliased subquery keeps its own position.
        return builder.aliased(scope(ctx.query()), alias(ctx.tableAlias()), pos(ctx));
    }

    @Override
    public Object visitAliasedRelation(SparkSQLParser.AliasedRelationContext ctx) {
        // A parenthesized relation is passed a null position.
        return builder.aliased(scope(ctx.relation()), alias(ctx.tableAlias()), null);
    }

    private String alias(SparkSQLParser.TableAliasContext ctx) {
        // The identifier inside the alias node may be absent when no alias is written;
        // builder.name handles that case.
        return builder.name(ctx.identifier());
    }

    // ------------------------------------------------------------------ expressions

    @Override
    public Object visitExpression(SparkSQLParser.ExpressionContext ctx) {
        // The wrapper adds no meaning, so its boolean expression is returned directly.
        return visit(ctx.booleanExpression());
    }

    @Override
    public Object visitLogicalNot(SparkSQLParser.LogicalNotContext ctx) {
        return new NotExpression(pos(ctx), expression(ctx.booleanExpression()));
    }

    @Override
    public Object visitExists(SparkSQLParser.ExistsContext ctx) {
        // EXISTS builds a subquery expression tagged EXISTS.
        return subquery(ctx, ctx.query(), ExpressionType.EXISTS);
    }

    @Override
    public Object visitLogicalBinary(SparkSQLParser.LogicalBinaryContext ctx) {
        // Any operator other than AND is treated as OR.
        ExpressionType type = ctx.operator.getType() == SparkSQLParser.AND ? ExpressionType.AND : ExpressionType.OR;
        return new LogicalBinaryExpression(pos(ctx), type, expression(ctx.left), expression(ctx.right));
    }

    @Override
    public Object visitPredicated(SparkSQLParser.PredicatedContext ctx) {
        // The left-hand value is built first; without a predicate it is the whole result.
        BaseExpression value = expression(ctx.valueExpression());
        SparkSQLParser.PredicateContext predicate = ctx.predicate();
        if (Objects.isNull(predicate)) {
            return value;
        }
        NodePosition position = pos(ctx);
        if (predicate instanceof SparkSQLParser.ComparisonContext) {
            SparkSQLParser.ComparisonContext comparison = (SparkSQLParser.ComparisonContext) predicate;
            // The comparison operator text, such as "<=", is mapped by the builder; the trailing
            // false means no NOT.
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
            // The single subquery is wrapped in a one-element list so IN over a subquery has the
            // same shape as IN over a value list.
            return new ComparisonRangeExpression(position, ExpressionType.IN, value, Lists.newArrayList(subquery(in.query())),
                Objects.nonNull(in.NOT()));
        }
        if (predicate instanceof SparkSQLParser.InListContext) {
            SparkSQLParser.InListContext in = (SparkSQLParser.InListContext) predicate;
            return new ComparisonRangeExpression(position, ExpressionType.IN, value, expressions(in.expression()),
                Objects.nonNull(in.NOT()));
        }
        if (predicate instanceof SparkSQLParser.LikeContext) {
            SparkSQLParser.LikeContext like = (SparkSQLParser.LikeContext) predicate;
            // The kind token (LIKE, RLIKE and so on) picks the comparison type, and the NOT flag
            // negates it.
            return new ComparisonExpression(position, builder.comparisonType(like.kind.getText()), value,
                expression(like.pattern), Objects.nonNull(like.NOT()));
        }
        // Every other predicate form reaches this point and is read as IS. NULL maps to IS_NULL,
        // TRUE to IS_TRUE, and anything else to IS_FALSE.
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
        // The operator text, such as "-" or "~", selects the unary type.
        return new ArithmeticUnaryExpression(pos(ctx), builder.unaryType(ctx.operator.getText()), expression(ctx.valueExpression()));
    }

    @Override
    public Object visitArithmeticBinary(SparkSQLParser.ArithmeticBinaryContext ctx) {
        return new ArithmeticBinaryExpression(pos(ctx), builder.arithmeticType(ctx.operator.getText()),
            expression(ctx.left), expression(ctx.right));
    }

    @Override
    public Object visitConcatenation(SparkSQLParser.ConcatenationContext ctx) {
        // The || operator becomes a ConcatExpression with left and right operands.
        return new ConcatExpression(pos(ctx), expression(ctx.left), expression(ctx.right));
    }

    @Override
    public Object visitConstantDefault(SparkSQLParser.ConstantDefaultContext ctx) {
        // The literal keeps its source text exactly as written, quotes included.
        return new LiteralExpression(pos(ctx), ExpressionType.LITERAL, ctx.getText());
    }

    @Override
    public Object visitSimpleCase(SparkSQLParser.SimpleCaseContext ctx) {
        // A simple CASE keeps the tested value. Its ELSE becomes null through optionalExpression
        // when absent.
        return new CaseExpression(pos(ctx), ExpressionType.CASE, expression(ctx.value),
            ctx.whenClause().stream().map(this::when).collect(Collectors.toList()), optionalExpression(ctx.elseExpression));
    }

    @Override
    public Object visitSearchedCase(SparkSQLParser.SearchedCaseContext ctx) {
        // A searched CASE has no tested value, so each WHEN carries a full condition.
        return new CaseExpression(pos(ctx), ExpressionType.CASE, null,
            ctx.whenClause().stream().map(this::when).collect(Collectors.toList()), optionalExpression(ctx.elseExpression));
    }

    private WhenExpression when(SparkSQLParser.WhenClauseContext ctx) {
        return new WhenExpression(pos(ctx), ExpressionType.WHEN, expression(ctx.condition), expression(ctx.result));
    }

    @Override
    public Object visitCast(SparkSQLParser.CastContext ctx) {
        // The target type is kept as text read through the dataType node's position.
        return new CastExpression(pos(ctx), expression(ctx.expression()), pos(ctx.dataType()).getText());
    }

    @Override
    public Object visitFunction(SparkSQLParser.FunctionContext ctx) {
        return function(ctx.functionCall());
    }

    private FunctionExpression function(SparkSQLParser.FunctionCallContext ctx) {
        // The name is resolved from both the function-name node and its identifiers, which keeps
        // qualified names.
        String name = builder.functionName(ctx.functionName(), ctx.functionName().identifier());
        SparkSQLParser.WindowSpecContext spec = ctx.windowSpec();
        // An OVER clause becomes a window built from partition expressions, sort items and an
        // optional frame; without OVER, window is null.
        WindowExpression window = Objects.isNull(spec) ? null : window(spec, expressions(spec.expression()),
            spec.sortItem().stream().map(this::sortItem).collect(Collectors.toList()), spec.windowFrame());
        // The ASTERISK flag marks calls such as count(*). DISTINCT inside the call is passed as a
        // separate flag.
        return function(ctx, name, expressions(ctx.expression()), window, Objects.nonNull(ctx.ASTERISK()),
            Objects.nonNull(ctx.setQuantifier()) && Objects.nonNull(ctx.setQuantifier().DISTINCT()));
    }

    @Override
    public Object visitSubqueryExpression(SparkSQLParser.SubqueryExpressionContext ctx) {
        // A scalar subquery in an expression is tagged SCOPE rather than EXISTS.
        return subquery(ctx, ctx.query(), ExpressionType.SCOPE);
    }

    @Override
    public Object visitParenthesizedExpression(SparkSQLParser.ParenthesizedExpressionContext ctx) {
        // Parentheses are dropped; the inner expression is returned as is.
        return visit(ctx.expression());
    }

    @Override
    public Object visitColumnReference(SparkSQLParser.ColumnReferenceContext ctx) {
        // A dotted reference such as t.col is passed as its list of name parts.
        return builder.identifier(pos(ctx), builder.names(ctx.identifier()));
    }

    @Override
    public Object visitSubscript(SparkSQLParser.SubscriptContext ctx) {
        // value[index] keeps both sides as expressions, so either can contain column references.
        return new SubScriptExpression(pos(ctx), expression(ctx.value), expression(ctx.index));
    }

    // ------------------------------------------------------------------ helpers

    private MultiplePartName multipartName(SparkSQLParser.MultipartIdentifierContext ctx) {
        // Both multipart and table identifiers are resolved through builder.tableName, which
        // receives the node and its identifier parts.
        return builder.tableName(ctx, ctx.identifier());
    }

    private MultiplePartName tableIdentifier(SparkSQLParser.TableIdentifierContext ctx) {
        return builder.tableName(ctx, ctx.identifier());
    }
}
