/*
 * Converts an ANTLR PostgreSQL parse tree into the project's AST by visiting nodes and handing
 * each built piece to an AntlrScopeBuilder that shares the same parser context. doExtract starts
 * the builder on the raw input, visits only the first statement and passes the result to finish. A
 * statement visitor either returns a scope or stores a schema on the context and returns null.
 * Queries descend from select_no_parens through set operations, simple selects and flattened FROM
 * join chains down to expressions. WITH clauses must be registered before the query that uses them
 * is built.
 */
package com.rallavex.bigmeta.parse.build.antlr.postgresql;

import com.rallavex.bigmeta.base.antlr.postgresql.gen.PostgreSQLParser;
import com.rallavex.bigmeta.base.antlr.postgresql.gen.PostgreSQLParserBaseVisitor;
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
import com.rallavex.bigmeta.parse.ast.expression.LiteralExpression;
import com.rallavex.bigmeta.parse.ast.expression.LogicalBinaryExpression;
import com.rallavex.bigmeta.parse.ast.expression.NotExpression;
import com.rallavex.bigmeta.parse.ast.expression.WhenExpression;
import com.rallavex.bigmeta.parse.ast.expression.WindowExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ArrayExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ArrowheadExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.AtTimeZoneExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.CoalesceExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ConcatExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ExtractExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.PositionExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ReservedKeywordForFunctionExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.RowConstructorExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.SubScriptExpression;
import com.rallavex.bigmeta.parse.ast.schema.CreateSchema;
import com.rallavex.bigmeta.parse.ast.schema.DeleteSchema;
import com.rallavex.bigmeta.parse.ast.schema.UnsupportedSchema;
import com.rallavex.bigmeta.parse.ast.schema.UseSchema;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.UnsupportedScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.scope.input.TableFunctionScope;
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
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Turns a PostgreSQL parse tree into the project's AST: the root scope (query, INSERT, CREATE
 * TABLE / VIEW ... AS) or the schema (CREATE TABLE, DROP, DELETE, SET search_path) of the first
 * statement, with its table- and column-level lineage, in the parser context. UPDATE and MERGE get
 * the unsupported scope, other SET and ANALYZE the unsupported schema. Also builds standalone
 * expressions.
 */
public class PostgreSQLAntlrNodeVisitor extends PostgreSQLParserBaseVisitor<Object> implements AntlrNodeVisitor {

    /**
     * Compared case-insensitively with the SET variable name, so "SET SEARCH_PATH" matches too;
     * every other variable gives the unsupported schema.
     */
    private static final String SEARCH_PATH = "search_path";

    /**
     * Shared with the builder. It supplies the token stream and root tree that doExtract reads,
     * and it receives the schema of the schema-style statements through setBaseSchema.
     */
    private final PostgreSQLParserContext context;

    /**
     * Every scope and most names pass through this builder; builder() exposes it to callers that
     * work through the AntlrNodeVisitor interface.
     */
    private final AntlrScopeBuilder builder;

    public PostgreSQLAntlrNodeVisitor(PostgreSQLParserContext context, IMetaFetcher metaFetcher, ParserOptions parserOptions) {
        this.context = context;
        // The builder is created over the same context object, so whatever either of them stores
        // there is visible to the other.
        this.builder = new AntlrScopeBuilder(context, metaFetcher, parserOptions);
    }

    @Override
    public AntlrScopeBuilder builder() {
        return builder;
    }

    /**
     * Builds the AST of the first statement held by the context.
     */
    public void doExtract() {
        // start is given the character stream behind the token source and must run before any node
        // is visited, because finish is called right after the visit.
        builder.start(context.getTokenStream().getTokenSource().getInputStream());
        // Only stmt(0) is visited, so later statements in the same input are ignored. An empty
        // input and every statement visitor that records a schema both lead to finish(null).
        builder.finish(context.getRootContext().stmt().isEmpty() ? null : visit(context.getRootContext().stmt(0)));
    }

    // ------------------------------------------------------------------ statements

    @Override
    public Object visitInsertstmt(PostgreSQLParser.InsertstmtContext ctx) {
        // CTEs are registered before the target and the SELECT so that names in the source query
        // can resolve to them.
        with(ctx.with_clause());
        MultiplePartName name = qualifiedName(ctx.insert_target().qualified_name());
        // The target is recorded as output before the DEFAULT VALUES check, so even an INSERT that
        // returns the unsupported scope has already registered it.
        builder.output(name);
        PostgreSQLParser.Insert_restContext rest = ctx.insert_rest();
        if (Objects.isNull(rest.selectstmt())) {
            // INSERT ... DEFAULT VALUES reads nothing
            return UnsupportedScope.of();
        }
        // A missing column list gives null rather than an empty list, e.g. "INSERT INTO t SELECT
        // ..." passes null and "INSERT INTO t (a, b) ..." passes [a, b].
        List<String> columns = Objects.isNull(rest.name_list()) ? null : builder.names(rest.name_list().name());
        // The source query is built last through scope(), after the output and any CTEs have been
        // registered.
        return builder.insert(pos(ctx), name, columns, null, false, scope(rest.selectstmt()));
    }

    @Override
    public Object visitCreateasstmt(PostgreSQLParser.CreateasstmtContext ctx) {
        PostgreSQLParser.Create_as_targetContext target = ctx.create_as_target();
        MultiplePartName name = qualifiedName(target.qualified_name());
        builder.output(name);
        List<String> columns = Objects.isNull(target.name_list()) ? null : builder.names(target.name_list().name());
        // The temporary flag comes from the presence of the opttemp node and the if-not-exists
        // flag from the EXISTS token.
        return builder.createAs(pos(ctx), name, SqlType.CREATE_TABLE_AS_SELECT, columns, Objects.nonNull(ctx.opttemp()),
                Objects.nonNull(ctx.EXISTS()), false, scope(ctx.selectstmt()));
    }

    @Override
    public Object visitViewstmt(PostgreSQLParser.ViewstmtContext ctx) {
        MultiplePartName name = qualifiedName(ctx.qualified_name());
        builder.output(name);
        List<String> columns = Objects.isNull(ctx.name_list()) ? null : builder.names(ctx.name_list().name());
        // A view never takes an EXISTS flag here; the third flag is false, as it is for CREATE
        // TABLE AS.
        return builder.createAs(pos(ctx), name, SqlType.CREATE_VIEW_AS_SELECT, columns, Objects.nonNull(ctx.opttemp()),
                false, false, scope(ctx.selectstmt()));
    }

    @Override
    public Object visitCreatestmt(PostgreSQLParser.CreatestmtContext ctx) {
        // The first qualified_name is taken as the name of the created table.
        MultiplePartName name = qualifiedName(ctx.qualified_name(0));
        List<CreationColumn> columns = new ArrayList<>();
        MultiplePartName likedName = null;
        // Only column definitions and LIKE clauses are read, and all other table elements are
        // skipped. If several LIKE clauses are written, the last one wins.
        for (PostgreSQLParser.TableelementContext element : ctx.tableelement()) {
            if (element instanceof PostgreSQLParser.ColumnDefContext) {
                PostgreSQLParser.ColumnDefContext column = (PostgreSQLParser.ColumnDefContext) element;
                // Each column keeps its normalized name and the text of its type node; the third
                // argument is always null here.
                columns.add(new CreationColumn(builder.name(column.colid().getText()), pos(column.typename()).getText(), null));
            } else if (element instanceof PostgreSQLParser.TablelikeclauseContext) {
                likedName = qualifiedName(((PostgreSQLParser.TablelikeclauseContext) element).qualified_name());
            }
        }
        // The flags are set on the schema after createTable returns and before the schema is
        // stored on the context; the method returns null, so doExtract finishes with null.
        CreateSchema schema = builder.createTable(pos(ctx), name, columns, likedName);
        schema.setTemporary(Objects.nonNull(ctx.opttemp()));
        schema.setCreateIfNotExists(Objects.nonNull(ctx.EXISTS()));
        context.setBaseSchema(schema);
        return null;
    }

    @Override
    public Object visitDropstmt(PostgreSQLParser.DropstmtContext ctx) {
        // Only the first name in the list is recorded, e.g. "DROP TABLE a, b" yields a DROP schema
        // for a alone.
        PostgreSQLParser.Any_nameContext anyName = ctx.any_name_list().any_name(0);
        // The leading colid is followed by any attribute names, so "s.t" becomes [s, t].
        List<String> parts = Lists.newArrayList(builder.name(anyName.colid().getText()));
        if (Objects.nonNull(anyName.attrs())) {
            parts.addAll(builder.names(anyName.attrs().attr_name()));
        }
        context.setBaseSchema(builder.createSchema(pos(ctx), MultiplePartName.of(pos(anyName), parts), SqlType.DROP));
        return null;
    }

    @Override
    public Object visitDeletestmt(PostgreSQLParser.DeletestmtContext ctx) {
        // Only the relation name is used; the alias and the WHERE clause are not visited.
        MultiplePartName name = qualifiedName(ctx.relation_expr_opt_alias().relation_expr().qualified_name());
        builder.output(name);
        context.setBaseSchema(new DeleteSchema(pos(ctx), name));
        return null;
    }

    @Override
    public Object visitUpdatestmt(PostgreSQLParser.UpdatestmtContext ctx) {
        // UPDATE and MERGE return the unsupported scope without visiting any child, so their
        // tables are never registered.
        return UnsupportedScope.of();
    }

    @Override
    public Object visitMergestmt(PostgreSQLParser.MergestmtContext ctx) {
        return UnsupportedScope.of();
    }

    /**
     * SET search_path TO s, ... names the schema later statements resolve tables in, like USE.
     */
    @Override
    public Object visitVariablesetstmt(PostgreSQLParser.VariablesetstmtContext ctx) {
        // generic_set is null for SET forms that are not name = value or name TO value; those fall
        // through to the unsupported schema.
        PostgreSQLParser.Generic_setContext set = ctx.set_rest().generic_set();
        if (Objects.nonNull(set) && SEARCH_PATH.equalsIgnoreCase(set.var_name().getText())) {
            // Only the first value is used, e.g. "SET search_path TO a, b" makes a the schema.
            String schema = builder.name(set.var_list().var_value(0).getText());
            context.setBaseSchema(UseSchema.builder().position(pos(ctx)).databaseSchemaName(schema).build());
        } else {
            context.setBaseSchema(UnsupportedSchema.of());
        }
        return null;
    }

    @Override
    public Object visitAnalyzestmt(PostgreSQLParser.AnalyzestmtContext ctx) {
        context.setBaseSchema(UnsupportedSchema.of());
        return null;
    }

    // ------------------------------------------------------------------ queries

    @Override
    public Object visitSelectstmt(PostgreSQLParser.SelectstmtContext ctx) {
        // The two methods recurse into each other until they reach select_no_parens, so "((SELECT
        // 1))" unwraps through two select_with_parens nodes.
        return visit(Objects.nonNull(ctx.select_no_parens()) ? ctx.select_no_parens() : ctx.select_with_parens());
    }

    @Override
    public Object visitSelect_with_parens(PostgreSQLParser.Select_with_parensContext ctx) {
        return visit(Objects.nonNull(ctx.select_no_parens()) ? ctx.select_no_parens() : ctx.select_with_parens());
    }

    @Override
    public Object visitPreparablestmt(PostgreSQLParser.PreparablestmtContext ctx) {
        // A preparable statement has a single child, such as a SELECT or an INSERT, which is
        // dispatched to its own visitor; CTE bodies reach the builder through this method.
        return visit(ctx.getChild(0));
    }

    @Override
    public Object visitSelect_no_parens(PostgreSQLParser.Select_no_parensContext ctx) {
        // WITH must be handled before the body, for the same reason as in INSERT.
        with(ctx.with_clause());
        List<PostgreSQLParser.Simple_selectContext> selects = ctx.select_clause().simple_select();
        // More than one simple_select means UNION, INTERSECT or EXCEPT. The sort_clause and
        // select_limit are read only on the single-select path below.
        if (selects.size() > 1) {
            return setOperation(ctx.select_clause());
        }
        OrderBy orderBy = Objects.isNull(ctx.sort_clause()) ? null : orderBy(ctx.sort_clause().sortby(), this::sortItem);
        // The position of the whole select_no_parens, including its WITH, ORDER BY and LIMIT,
        // becomes the position of the projection.
        return simpleSelect(selects.get(0), pos(ctx), orderBy, limit(ctx.select_limit()));
    }

    private void with(PostgreSQLParser.With_clauseContext ctx) {
        if (Objects.isNull(ctx)) {
            return;
        }
        // The whole WITH clause is handed over before any CTE is defined.
        builder.setWithCtePart(ctx);
        for (PostgreSQLParser.Common_table_exprContext cte : ctx.cte_list().common_table_expr()) {
            // Each body is passed as a supplier, so the builder decides when, and whether, to
            // build it; the CTE name is normalized through builder.name.
            builder.defineCte(builder.name(cte.name().getText()), () -> scope(cte.preparablestmt()));
        }
    }

    /**
     * UNION / INTERSECT / EXCEPT: one union scope over all branches, e.g. "UNION ALL" between two.
     */
    private BaseScope setOperation(PostgreSQLParser.Select_clauseContext ctx) {
        List<BaseScope> children = new ArrayList<>();
        List<String> unionTypes = new ArrayList<>();
        String operator = null;
        // The children alternate between branches and operator tokens. For "a UNION ALL b EXCEPT
        // c" the children are a, UNION, ALL, b, EXCEPT, c, which gives three branches and two
        // union types, namely unionType(unionType("UNION", null), "ALL") and unionType("EXCEPT",
        // null). n branches always give n-1 types.
        for (ParseTree child : ctx.children) {
            if (child instanceof PostgreSQLParser.Simple_selectContext) {
                // The first branch has no operator before it, so no type is added for it.
                if (Objects.nonNull(operator)) {
                    unionTypes.add(operator);
                }
                // Each branch is built with its own position and without ORDER BY or LIMIT.
                children.add(simpleSelect((PostgreSQLParser.Simple_selectContext) child, pos((ParserRuleContext) child), null, null));
            } else if (child instanceof PostgreSQLParser.Set_operatorContext) {
                operator = builder.unionType(child.getText(), null);
            } else if (child instanceof PostgreSQLParser.All_or_distinctContext) {
                // ALL or DISTINCT refines the operator that was just read, because the previous
                // result is passed back as the first argument.
                operator = builder.unionType(operator, child.getText());
            }
        }
        return builder.union(pos(ctx), children, unionTypes);
    }

    private BaseScope simpleSelect(PostgreSQLParser.Simple_selectContext ctx, NodePosition position, OrderBy orderBy, String limit) {
        // A parenthesized branch is built by scope(), and the position, ORDER BY and LIMIT passed
        // in are not used for it.
        if (Objects.nonNull(ctx.select_with_parens())) {
            return scope(ctx.select_with_parens());
        }
        // Only expr_list(0) is read, e.g. "VALUES (1, a), (2, b)" gives two unnamed items taken
        // from the first row.
        if (Objects.nonNull(ctx.values_clause())) {
            // VALUES (...): a projection of the first row's values, which read no table
            List<BaseSelectItem> items = ctx.values_clause().expr_list(0).a_expr().stream()
                    .map(x -> (BaseSelectItem) new SingleColumn(pos(x), expression(x), null)).collect(Collectors.toList());
            return builder.project(position, pos(ctx.values_clause()), items, false, null, null, null, null, null, null);
        }
        // TABLE t is built as a relation with a star projection and keeps the ORDER BY and LIMIT
        // passed in.
        if (Objects.nonNull(ctx.TABLE())) {
            // TABLE t is SELECT * FROM t
            BaseScope from = builder.relation(pos(ctx.relation_expr()), qualifiedName(ctx.relation_expr().qualified_name()), null);
            List<BaseSelectItem> items = Lists.newArrayList(new AllColumns(pos(ctx), null, new HashSet<>()));
            return builder.project(position, pos(ctx), items, false, from, null, null, null, orderBy, limit);
        }
        BaseScope from = null;
        // Only the presence of the FROM token decides whether there is a source; with no FROM,
        // from stays null.
        if (Objects.nonNull(ctx.from_clause().FROM())) {
            List<PostgreSQLParser.Table_refContext> refs = ctx.from_clause().from_list().table_ref();
            // The comma-separated refs are combined through crossJoin, each one built by tableRef,
            // with the position of the first ref as the start.
            from = builder.crossJoin(pos(refs.get(0)), refs, this::tableRef);
            // When the result is a join, because of several refs or a JOIN inside one ref, its
            // position is widened to the whole FROM list. A single plain table keeps its own
            // position.
            if (from instanceof JoinScope) {
                from.setPosition(pos(ctx.from_clause().from_list()));
            }
        }
        List<BaseSelectItem> items = new ArrayList<>();
        NodePosition selectPosition = null;
        if (Objects.nonNull(ctx.target_list())) {
            // Each target_el is dispatched to visitTarget_label or visitTarget_star, both of which
            // return a select item.
            items = ctx.target_list().target_el().stream().map(x -> (BaseSelectItem) visit(x)).collect(Collectors.toList());
            // A SELECT without a target list leaves the items empty and the select position null.
            selectPosition = pos(ctx.target_list());
        }
        Where where = Objects.isNull(ctx.where_clause()) ? null : where(ctx.where_clause().a_expr());
        GroupBy groupBy = Objects.isNull(ctx.group_clause()) ? null : groupBy(ctx.group_clause().a_expr(), false);
        Having having = Objects.isNull(ctx.having_clause()) ? null : having(ctx.having_clause().a_expr());
        // The DISTINCT flag comes from the presence of distinct_clause.
        return builder.project(position, selectPosition, items, Objects.nonNull(ctx.distinct_clause()), from, where, groupBy,
                having, orderBy, limit);
    }

    @Override
    public Object visitTarget_label(PostgreSQLParser.Target_labelContext ctx) {
        // "t.*" and "s.t.*" become star items whose prefix is the dotted text of the parts, e.g.
        // "s.t".
        List<String> starPrefix = starPrefix(ctx.a_expr());
        if (Objects.nonNull(starPrefix)) {
            return new AllColumns(pos(ctx), String.join(".", starPrefix), new HashSet<>());
        }
        ParserRuleContext label = Objects.nonNull(ctx.collabel()) ? ctx.collabel() : ctx.bare_col_label();
        return new SingleColumn(pos(ctx), expression(ctx.a_expr()), identifier(label));
    }

    @Override
    public Object visitTarget_star(PostgreSQLParser.Target_starContext ctx) {
        return new AllColumns(pos(ctx), null, new HashSet<>());
    }

    /**
     * The table name parts of "t.*", or null for any other expression.
     */
    private List<String> starPrefix(PostgreSQLParser.A_exprContext ctx) {
        // The expression must be a bare primary with no predicate attached; anything else, such as
        // "t.* IS NULL", is treated as an ordinary expression.
        if (!(ctx instanceof PostgreSQLParser.A_expr_predicatedContext)
                || Objects.nonNull(((PostgreSQLParser.A_expr_predicatedContext) ctx).a_expr_predicate())
                || !(((PostgreSQLParser.A_expr_predicatedContext) ctx).b_expr() instanceof PostgreSQLParser.B_expr_primaryContext)) {
            return null;
        }
        PostgreSQLParser.C_exprContext cExpr = ((PostgreSQLParser.B_expr_primaryContext) ((PostgreSQLParser.A_expr_predicatedContext) ctx).b_expr()).c_expr();
        if (!(cExpr instanceof PostgreSQLParser.C_expr_columnContext)) {
            return null;
        }
        PostgreSQLParser.ColumnrefContext columnref = ((PostgreSQLParser.C_expr_columnContext) cExpr).columnref();
        if (Objects.isNull(columnref.indirection())) {
            return null;
        }
        List<PostgreSQLParser.Indirection_elContext> elements = columnref.indirection().indirection_el();
        // The last indirection element must be the star, so "t.a" is not a star.
        if (Objects.isNull(elements.get(elements.size() - 1).STAR())) {
            return null;
        }
        List<String> parts = Lists.newArrayList(builder.name(columnref.colid().getText()));
        // substring(1) drops the leading dot of each ".name" element. For s.t.*, the colid gives s
        // and the elements [".t", ".*"] add t, which yields [s, t].
        elements.subList(0, elements.size() - 1).forEach(x -> parts.add(builder.name(x.getText().substring(1))));
        return parts;
    }

    private SortItem sortItem(PostgreSQLParser.SortbyContext ctx) {
        // When neither ASC nor DESC is written the ordering is NONE, which is kept apart from an
        // explicit ASCENDING.
        SortItem.Ordering ordering = Objects.nonNull(ctx.DESC()) ? SortItem.Ordering.DESCENDING
                : Objects.nonNull(ctx.ASC()) ? SortItem.Ordering.ASCENDING : SortItem.Ordering.NONE;
        return new SortItem(pos(ctx), expression(ctx.a_expr()), ordering);
    }

    /**
     * The text after LIMIT, e.g. "10" of "LIMIT 10 OFFSET 5".
     */
    private String limit(PostgreSQLParser.Select_limitContext ctx) {
        if (Objects.isNull(ctx)) {
            return null;
        }
        // The loop stops one child early because the value is the child after LIMIT. "LIMIT 10
        // OFFSET 5" gives "10", "LIMIT ALL" gives "ALL", and an OFFSET-only clause gives null.
        for (int i = 0; i < ctx.getChildCount() - 1; i++) {
            if (ctx.getChild(i) instanceof TerminalNode
                    && ((TerminalNode) ctx.getChild(i)).getSymbol().getType() == PostgreSQLParser.LIMIT) {
                return ctx.getChild(i + 1).getText();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ FROM

    /**
     * One FROM item with the joins written after it, joined left to right in a single join scope.
     */
    private BaseScope tableRef(PostgreSQLParser.Table_refContext ctx) {
        // The two lists are parallel, with joinOns.get(i - 1) attaching items.get(i).
        List<BaseScope> items = new ArrayList<>();
        List<JoinOn> joinOns = new ArrayList<>();
        tableRefItems(ctx, items, joinOns);
        // A ref without joins is returned as is, without wrapping it in a join scope.
        if (items.size() == 1) {
            return items.get(0);
        }
        // "a JOIN b ON x LEFT JOIN c ON y" yields items [a, b, c] and joinOns [ON x inner, ON y
        // left], so b and c are added to a's join scope in that order.
        JoinScope joinScope = builder.join(pos(ctx), items.get(0));
        for (int i = 1; i < items.size(); i++) {
            builder.addJoin(joinScope, joinOns.get(i - 1).getJoinType(), items.get(i), joinOns.get(i - 1));
        }
        return joinScope;
    }

    /**
     * Flattens a table_ref into its items and the JoinOn attaching each item after the first.
     */
    private void tableRefItems(PostgreSQLParser.Table_refContext ctx, List<BaseScope> items, List<JoinOn> joinOns) {
        // The children are read in the order [LATERAL] primary [alias], followed by zero or more
        // groups of join tokens, table_ref and an optional join_qual; i is the cursor into that
        // sequence.
        List<ParseTree> children = ctx.children;
        int i = 0;
        // LATERAL is skipped and has no effect on the result.
        if (children.get(i) instanceof TerminalNode && ((TerminalNode) children.get(i)).getSymbol().getType() == PostgreSQLParser.LATERAL) {
            i++;
        }
        ParseTree primary = children.get(i++);
        // A terminal in the primary slot is the opening parenthesis of "( table_ref ) [alias]".
        if (primary instanceof TerminalNode) {
            // ( table_ref ) [alias]
            PostgreSQLParser.Table_refContext inner = (PostgreSQLParser.Table_refContext) children.get(i);
            // The cursor steps over the inner table_ref and the closing parenthesis.
            i += 2;
            if (i < children.size() && children.get(i) instanceof PostgreSQLParser.Alias_clauseContext) {
                // An aliased parenthesized join becomes a single item built by tableRef. Without
                // an alias the inner items are merged into the current lists, so its joins join
                // the outer chain.
                items.add(builder.aliased(tableRef(inner), alias((PostgreSQLParser.Alias_clauseContext) children.get(i++)), null));
            } else {
                tableRefItems(inner, items, joinOns);
            }
        } else {
            String alias = null;
            if (i < children.size() && children.get(i) instanceof PostgreSQLParser.Alias_clauseContext) {
                alias = alias((PostgreSQLParser.Alias_clauseContext) children.get(i++));
            }
            // The position runs from the primary to the last child consumed, which is the alias
            // when one is present and the primary itself otherwise.
            NodePosition position = builder.position((ParserRuleContext) primary, (ParserRuleContext) children.get(i - 1));
            if (primary instanceof PostgreSQLParser.Relation_exprContext) {
                items.add(builder.relation(position, qualifiedName(((PostgreSQLParser.Relation_exprContext) primary).qualified_name()), alias));
            } else if (primary instanceof PostgreSQLParser.Select_with_parensContext) {
                // A subquery in FROM is built through scope() and then wrapped with its alias and
                // the span computed above.
                items.add(builder.aliased(scope((ParserRuleContext) primary), alias, position));
            } else {
                // a set-returning function such as generate_series(...): no table columns
                TableFunctionScope scope = TableFunctionScope.builder().position(position)
                        .functionExpression(function((PostgreSQLParser.Func_applicationContext) primary, null)).build();
                scope.setAlias(alias);
                items.add(scope);
            }
        }
        // Each iteration consumes one joined table_ref together with the tokens in front of it and
        // its optional qualifier.
        while (i < children.size()) {
            // The type stays inner unless a join_type node is found, so a plain "JOIN" is an inner
            // join.
            JoinType joinType = JoinType.INNER_JOIN;
            boolean cross = false;
            // Tokens up to the next table_ref are scanned. join_type sets the type and CROSS sets
            // the flag; other tokens such as JOIN or NATURAL leave both unchanged.
            for (; !(children.get(i) instanceof PostgreSQLParser.Table_refContext); i++) {
                ParseTree part = children.get(i);
                if (part instanceof PostgreSQLParser.Join_typeContext) {
                    joinType = builder.joinType(part.getText());
                } else if (((TerminalNode) part).getSymbol().getType() == PostgreSQLParser.CROSS) {
                    cross = true;
                }
            }
            // The right-hand table_ref can hold joins of its own, and it is flattened below by the
            // same method.
            PostgreSQLParser.Table_refContext right = (PostgreSQLParser.Table_refContext) children.get(i++);
            JoinOn joinOn;
            if (cross) {
                // CROSS JOIN always gets a JoinOn with no condition.
                joinOn = new JoinOn(null, JoinType.CROSS_JOIN, null);
            } else if (i < children.size() && children.get(i) instanceof PostgreSQLParser.Join_qualContext) {
                PostgreSQLParser.Join_qualContext qual = (PostgreSQLParser.Join_qualContext) children.get(i++);
                // ON builds a condition from the expression, and USING passes the qualifier with
                // its name list to joinUsing.
                joinOn = Objects.nonNull(qual.a_expr()) ? joinOn(joinType, qual.a_expr())
                        : joinUsing(qual, joinType, qual.name_list().name());
            } else {
                // A join without a qualifier, such as "NATURAL LEFT JOIN t", keeps its type and
                // has no condition.
                joinOn = new JoinOn(null, joinType, null);
            }
            List<BaseScope> rightItems = new ArrayList<>();
            List<JoinOn> rightJoinOns = new ArrayList<>();
            tableRefItems(right, rightItems, rightJoinOns);
            items.addAll(rightItems);
            // This join's JoinOn is added before the right side's own JoinOns, which keeps both
            // lists parallel: the right side's first item lines up with joinOn and its later items
            // with rightJoinOns.
            joinOns.add(joinOn);
            joinOns.addAll(rightJoinOns);
        }
    }

    private String alias(PostgreSQLParser.Alias_clauseContext ctx) {
        // Only the alias name is kept; a column alias list is not read.
        return builder.name(ctx.colid().getText());
    }

    // ------------------------------------------------------------------ expressions

    @Override
    public Object visitA_expr_predicated(PostgreSQLParser.A_expr_predicatedContext ctx) {
        // The operand is converted first; without a predicate it is the result.
        BaseExpression value = expression(ctx.b_expr());
        PostgreSQLParser.A_expr_predicateContext predicate = ctx.a_expr_predicate();
        if (Objects.isNull(predicate)) {
            return value;
        }
        NodePosition position = pos(ctx);
        if (predicate instanceof PostgreSQLParser.Pred_compareContext) {
            PostgreSQLParser.Pred_compareContext compare = (PostgreSQLParser.Pred_compareContext) predicate;
            // The comparison type is chosen from the text of comp_op.
            return new ComparisonExpression(position, builder.comparisonType(compare.comp_op().getText()), value,
                    expression(compare.b_expr()), false);
        }
        if (predicate instanceof PostgreSQLParser.Pred_compare_subContext) {
            // x = ANY (subquery or array)
            PostgreSQLParser.Pred_compare_subContext compare = (PostgreSQLParser.Pred_compare_subContext) predicate;
            // With a subquery the ANY/ALL/SOME word is not kept. With an array, e.g. "x =
            // ANY(arr)", the right side is a function named by the sub_type text with arr as its
            // only argument.
            BaseExpression right = Objects.nonNull(compare.select_no_parens()) ? subquery(compare.select_no_parens())
                    : new FunctionExpression(pos(compare.a_expr()), ExpressionType.FUNCTION, builder.caseSensitive(compare.sub_type().getText()),
                    Lists.newArrayList(expression(compare.a_expr())), null);
            return new ComparisonExpression(position, builder.comparisonType(compare.comp_op().getText()), value, right, false);
        }
        if (predicate instanceof PostgreSQLParser.Pred_likeContext) {
            PostgreSQLParser.Pred_likeContext like = (PostgreSQLParser.Pred_likeContext) predicate;
            ExpressionType type = Objects.nonNull(like.ILIKE()) ? ExpressionType.ILIKE
                    : Objects.nonNull(like.SIMILAR()) ? ExpressionType.SIMILAR_TO : ExpressionType.LIKE;
            // Only the predicate's first b_expr is used as the pattern. The type is ILIKE, SIMILAR
            // TO or LIKE, checked in that order.
            return new ComparisonExpression(position, type, value, expression(like.b_expr(0)), Objects.nonNull(like.NOT()));
        }
        if (predicate instanceof PostgreSQLParser.Pred_isContext) {
            PostgreSQLParser.Pred_isContext is = (PostgreSQLParser.Pred_isContext) predicate;
            // The tokens are tested in the order NULL, TRUE, FALSE, and any other case means IS
            // UNKNOWN.
            ExpressionType type = Objects.nonNull(is.NULL()) ? ExpressionType.IS_NULL
                    : Objects.nonNull(is.TRUE()) ? ExpressionType.IS_TRUE
                    : Objects.nonNull(is.FALSE()) ? ExpressionType.IS_FALSE : ExpressionType.IS_UNKNOWN;
            return new FixedPostExpression(position, type, value, Objects.nonNull(is.NOT()));
        }
        if (predicate instanceof PostgreSQLParser.Pred_isnullContext) {
            // "x ISNULL" is IS_NULL, and "x NOTNULL" is the same type with the negation flag set.
            return new FixedPostExpression(position, ExpressionType.IS_NULL, value,
                    Objects.nonNull(((PostgreSQLParser.Pred_isnullContext) predicate).NOTNULL()));
        }
        if (predicate instanceof PostgreSQLParser.Pred_distinctContext) {
            PostgreSQLParser.Pred_distinctContext distinct = (PostgreSQLParser.Pred_distinctContext) predicate;
            return new DistinctFromExpression(position, value, expression(distinct.b_expr()), Objects.nonNull(distinct.NOT()));
        }
        if (predicate instanceof PostgreSQLParser.Pred_betweenContext) {
            PostgreSQLParser.Pred_betweenContext between = (PostgreSQLParser.Pred_betweenContext) predicate;
            // The operands are passed in reverse textual order: for "x BETWEEN 1 AND 10" the
            // constructor receives 10 first, then 1.
            return new BetweenExpression(position, ExpressionType.BETWEEN, value, expression(between.b_expr(1)),
                    expression(between.b_expr(0)), Objects.nonNull(between.NOT()));
        }
        // IN is the only predicate form left after the checks above.
        PostgreSQLParser.Pred_inContext in = (PostgreSQLParser.Pred_inContext) predicate;
        // "IN (SELECT ...)" gives a one-element list holding the subquery, and "IN (1, 2, 3)"
        // gives three expressions.
        List<BaseExpression> conditions = Objects.nonNull(in.select_no_parens())
                ? Lists.newArrayList(subquery(in.select_no_parens())) : expressions(in.expr_list().a_expr());
        return new ComparisonRangeExpression(position, ExpressionType.IN, value, conditions, Objects.nonNull(in.NOT()));
    }

    @Override
    public Object visitA_expr_not(PostgreSQLParser.A_expr_notContext ctx) {
        return new NotExpression(pos(ctx), expression(ctx.a_expr()));
    }

    @Override
    public Object visitA_expr_and(PostgreSQLParser.A_expr_andContext ctx) {
        return new LogicalBinaryExpression(pos(ctx), ExpressionType.AND, expression(ctx.a_expr(0)), expression(ctx.a_expr(1)));
    }

    @Override
    public Object visitA_expr_or(PostgreSQLParser.A_expr_orContext ctx) {
        return new LogicalBinaryExpression(pos(ctx), ExpressionType.OR, expression(ctx.a_expr(0)), expression(ctx.a_expr(1)));
    }

    @Override
    public Object visitB_expr_primary(PostgreSQLParser.B_expr_primaryContext ctx) {
        return visit(ctx.c_expr());
    }

    @Override
    public Object visitB_expr_typecast(PostgreSQLParser.B_expr_typecastContext ctx) {
        // "x::int" becomes a cast whose type is the text of the typename node.
        return new CastExpression(pos(ctx), expression(ctx.b_expr()), pos(ctx.typename()).getText());
    }

    @Override
    public Object visitB_expr_at_time_zone(PostgreSQLParser.B_expr_at_time_zoneContext ctx) {
        // The time zone operand is kept as raw text rather than converted into an expression.
        return new AtTimeZoneExpression(pos(ctx), expression(ctx.b_expr(0)), ctx.b_expr(1).getText());
    }

    @Override
    public Object visitB_expr_unary(PostgreSQLParser.B_expr_unaryContext ctx) {
        // The operator is child 0, e.g. "-" in "-x".
        return new ArithmeticUnaryExpression(pos(ctx), builder.unaryType(ctx.getChild(0).getText()), expression(ctx.b_expr()));
    }

    @Override
    public Object visitB_expr_binary(PostgreSQLParser.B_expr_binaryContext ctx) {
        // The operator is child 1, the token between the two operands.
        return new ArithmeticBinaryExpression(pos(ctx), builder.arithmeticType(ctx.getChild(1).getText()),
                expression(ctx.b_expr(0)), expression(ctx.b_expr(1)));
    }

    /**
     * || concatenates; -> ->> #> #>> read JSON; any other operator compares.
     */
    @Override
    public Object visitB_expr_op(PostgreSQLParser.B_expr_opContext ctx) {
        String operator = ctx.qual_op().getText();
        BaseExpression left = expression(ctx.b_expr(0));
        BaseExpression right = expression(ctx.b_expr(1));
        // "||" is matched exactly. The prefix "->" covers -> and ->>, "#>" covers #> and #>>, and
        // any other operator, such as "@>", becomes a custom comparison.
        if ("||".equals(operator)) {
            return new ConcatExpression(pos(ctx), left, right);
        }
        if (operator.startsWith("->") || operator.startsWith("#>")) {
            return new ArrowheadExpression(pos(ctx), left, right, operator);
        }
        return new ComparisonExpression(pos(ctx), ExpressionType.CUSTOM_COMPARE_OP, left, right, false);
    }

    @Override
    public Object visitC_expr_column(PostgreSQLParser.C_expr_columnContext ctx) {
        PostgreSQLParser.ColumnrefContext columnref = ctx.columnref();
        // Parts are collected until the first subscript. Elements that are neither names nor
        // brackets, such as ".*", are skipped.
        List<String> parts = Lists.newArrayList(builder.name(columnref.colid().getText()));
        if (Objects.nonNull(columnref.indirection())) {
            for (PostgreSQLParser.Indirection_elContext element : columnref.indirection().indirection_el()) {
                if (Objects.nonNull(element.attr_name())) {
                    parts.add(builder.name(element.attr_name().getText()));
                } else if (Objects.nonNull(element.OPEN_BRACKET())) {
                    // "a.b[2].c" returns a subscript on identifier [a, b] with index 2, and the
                    // ".c" after the bracket is not read. An empty a_expr list gives a null index.
                    // The identifier's position covers only the colid.
                    return new SubScriptExpression(pos(ctx), builder.identifier(pos(columnref.colid()), parts),
                            element.a_expr().isEmpty() ? null : expression(element.a_expr(0)));
                }
            }
        }
        return builder.identifier(pos(ctx), parts);
    }

    @Override
    public Object visitC_expr_const(PostgreSQLParser.C_expr_constContext ctx) {
        // Constants and parameters such as $1 both become literals holding their source text.
        return literal(ctx);
    }

    @Override
    public Object visitC_expr_param(PostgreSQLParser.C_expr_paramContext ctx) {
        return literal(ctx);
    }

    @Override
    public Object visitC_expr_paren(PostgreSQLParser.C_expr_parenContext ctx) {
        // Parentheses leave no node of their own; the inner expression is returned.
        return visit(ctx.a_expr());
    }

    @Override
    public Object visitCase_expr(PostgreSQLParser.Case_exprContext ctx) {
        List<PostgreSQLParser.A_exprContext> parts = ctx.a_expr();
        BaseExpression operand = null;
        BaseExpression defaultValue = null;
        // An a_expr that starts before the first WHEN is the operand. For "CASE x WHEN 1 THEN 2
        // ELSE y END" the list is [x, y], so x is the operand. For "CASE WHEN c THEN 2 ELSE y END"
        // the list is [y], whose start is after WHEN, so there is no operand.
        if (!parts.isEmpty() && parts.get(0).getStart().getTokenIndex() < ctx.when_clause(0).getStart().getTokenIndex()) {
            operand = expression(parts.get(0));
        }
        if (Objects.nonNull(ctx.ELSE())) {
            // When ELSE is present the ELSE value is the last a_expr of the CASE itself, since the
            // WHEN expressions belong to the when_clause nodes.
            defaultValue = expression(parts.get(parts.size() - 1));
        }
        List<WhenExpression> whens = ctx.when_clause().stream()
                .map(x -> new WhenExpression(pos(x), ExpressionType.WHEN, expression(x.a_expr(0)), expression(x.a_expr(1))))
                .collect(Collectors.toList());
        return new CaseExpression(pos(ctx), ExpressionType.CASE, operand, whens, defaultValue);
    }

    @Override
    public Object visitFunc_expr(PostgreSQLParser.Func_exprContext ctx) {
        // Calls with special syntax, such as CAST, COALESCE, EXTRACT and TRIM, are dispatched to
        // their own visitors below.
        if (Objects.nonNull(ctx.func_expr_common_subexpr())) {
            return visit(ctx.func_expr_common_subexpr());
        }
        WindowExpression window = null;
        // Only an inline window specification is read; "OVER w", which names a window, leaves
        // window null.
        if (Objects.nonNull(ctx.over_clause()) && Objects.nonNull(ctx.over_clause().window_specification())) {
            PostgreSQLParser.Window_specificationContext spec = ctx.over_clause().window_specification();
            // An absent expression list or sort clause becomes an empty list rather than null.
            window = window(spec, Objects.isNull(spec.expr_list()) ? new ArrayList<>() : expressions(spec.expr_list().a_expr()),
                    Objects.isNull(spec.sort_clause()) ? new ArrayList<>()
                            : spec.sort_clause().sortby().stream().map(this::sortItem).collect(Collectors.toList()),
                    spec.frame_clause());
        }
        return function(ctx.func_application(), window);
    }

    private FunctionExpression function(PostgreSQLParser.Func_applicationContext ctx, WindowExpression window) {
        PostgreSQLParser.Func_nameContext funcName = ctx.func_name();
        // A type_function_name gives a single part from the whole func_name text; otherwise colid
        // is the first part and any ".name" indirections follow, so "pg_catalog.now" is joined
        // back to "pg_catalog.now".
        List<String> nameParts = Objects.nonNull(funcName.type_function_name())
                ? Lists.newArrayList(builder.name(funcName.getText()))
                : builder.names(Lists.newArrayList(funcName.colid()));
        if (Objects.nonNull(funcName.indirection())) {
            funcName.indirection().indirection_el().forEach(x -> nameParts.add(builder.name(x.getText().substring(1))));
        }
        List<BaseExpression> arguments = ctx.func_arg_expr().stream().map(x -> expression(x.a_expr())).collect(Collectors.toList());
        // The STAR flag marks calls such as count(*), and the DISTINCT flag marks count(DISTINCT
        // x).
        return function(ctx, String.join(".", nameParts), arguments, window, Objects.nonNull(ctx.STAR()),
                Objects.nonNull(ctx.DISTINCT()));
    }

    @Override
    public Object visitFunc_cast(PostgreSQLParser.Func_castContext ctx) {
        // "CAST(x AS t)" is modelled the same way as "x::t".
        return new CastExpression(pos(ctx), expression(ctx.a_expr()), pos(ctx.typename()).getText());
    }

    @Override
    public Object visitFunc_coalesce(PostgreSQLParser.Func_coalesceContext ctx) {
        return new CoalesceExpression(pos(ctx), expressions(ctx.expr_list().a_expr()));
    }

    @Override
    public Object visitFunc_builtin(PostgreSQLParser.Func_builtinContext ctx) {
        // The function is named by the text of child 0, and its arguments come from the expression
        // list.
        return new FunctionExpression(pos(ctx), ExpressionType.FUNCTION, builder.caseSensitive(ctx.getChild(0).getText()),
                expressions(ctx.expr_list().a_expr()), null);
    }

    @Override
    public Object visitFunc_extract(PostgreSQLParser.Func_extractContext ctx) {
        // The field is kept as a literal of its label text, and the source is converted as an
        // expression.
        return new ExtractExpression(pos(ctx), literal(ctx.collabel()), expression(ctx.a_expr()));
    }

    @Override
    public Object visitFunc_substring(PostgreSQLParser.Func_substringContext ctx) {
        // Every a_expr of the call becomes an argument in textual order, and the keywords between
        // them are dropped.
        return new FunctionExpression(pos(ctx), ExpressionType.FUNCTION, builder.caseSensitive(ctx.getChild(0).getText()),
                expressions(ctx.a_expr()), null);
    }

    @Override
    public Object visitFunc_trim(PostgreSQLParser.Func_trimContext ctx) {
        // The arguments are copied into a new list so that the insertion at index 0 changes a list
        // created here.
        List<BaseExpression> arguments = new ArrayList<>(expressions(ctx.expr_list().a_expr()));
        if (Objects.nonNull(ctx.a_expr())) {
            // The separate a_expr, when present, becomes the first argument, ahead of the list.
            arguments.add(0, expression(ctx.a_expr()));
        }
        return new FunctionExpression(pos(ctx), ExpressionType.FUNCTION, builder.caseSensitive(ctx.getChild(0).getText()), arguments, null);
    }

    @Override
    public Object visitFunc_position(PostgreSQLParser.Func_positionContext ctx) {
        // The first b_expr is the substring and the second is the string searched.
        return new PositionExpression(pos(ctx), expression(ctx.b_expr(0)), expression(ctx.b_expr(1)));
    }

    @Override
    public Object visitFunc_special(PostgreSQLParser.Func_specialContext ctx) {
        // Only the keyword text is kept; no arguments are read.
        return new ReservedKeywordForFunctionExpression(pos(ctx), builder.caseSensitive(ctx.getChild(0).getText()));
    }

    @Override
    public Object visitC_expr_subquery(PostgreSQLParser.C_expr_subqueryContext ctx) {
        return subquery(ctx.select_with_parens());
    }

    @Override
    public Object visitC_expr_exists(PostgreSQLParser.C_expr_existsContext ctx) {
        // EXISTS uses the overload that takes the whole EXISTS node for the position and the
        // EXISTS type.
        return subquery(ctx, ctx.select_with_parens(), ExpressionType.EXISTS);
    }

    @Override
    public Object visitC_expr_array(PostgreSQLParser.C_expr_arrayContext ctx) {
        // ARRAY(SELECT ...) is built as a plain subquery and not as an array.
        if (Objects.nonNull(ctx.select_with_parens())) {
            return subquery(ctx.select_with_parens());
        }
        return new ArrayExpression(pos(ctx), arrayElements(ctx.array_expr()));
    }

    private List<BaseExpression> arrayElements(PostgreSQLParser.Array_exprContext ctx) {
        // Nested arrays recurse, so ARRAY[[1, 2], [3]] gives an array of two arrays holding 1, 2
        // and 3.
        if (Objects.nonNull(ctx.expr_list())) {
            return expressions(ctx.expr_list().a_expr());
        }
        List<BaseExpression> elements = new ArrayList<>();
        // With neither an expression list nor nested arrays, as in ARRAY[], the element list is
        // empty.
        ctx.array_expr().forEach(x -> elements.add(new ArrayExpression(pos(x), arrayElements(x))));
        return elements;
    }

    @Override
    public Object visitC_expr_row(PostgreSQLParser.C_expr_rowContext ctx) {
        // The flag records whether the ROW keyword was written, telling ROW(a, b) apart from (a,
        // b).
        return new RowConstructorExpression(pos(ctx), expressions(ctx.expr_list().a_expr()), Objects.nonNull(ctx.ROW()));
    }

    // ------------------------------------------------------------------ helpers

    private LiteralExpression literal(ParserRuleContext ctx) {
        // The literal's value is the text of the node's position, not a parsed value.
        return new LiteralExpression(pos(ctx), ExpressionType.LITERAL, pos(ctx).getText());
    }

    private MultiplePartName qualifiedName(PostgreSQLParser.Qualified_nameContext ctx) {
        // The colid comes first and the attribute names follow, so "db.s.t" yields three parts
        // that are passed, with the node for its position, to builder.tableName.
        List<ParseTree> parts = Lists.newArrayList(ctx.colid());
        parts.addAll(ctx.attr_name());
        return builder.tableName(ctx, parts);
    }
}
