package com.rallavex.bigmeta.parse.build.antlr;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.CreationColumn;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.ast.expression.FunctionExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.schema.CreateSchema;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.scope.input.LateralViewScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ScanScope;
import com.rallavex.bigmeta.parse.ast.scope.input.UnionScope;
import com.rallavex.bigmeta.parse.ast.scope.output.CreateAsScope;
import com.rallavex.bigmeta.parse.ast.scope.output.InsertScope;
import com.rallavex.bigmeta.parse.ast.select.AllColumns;
import com.rallavex.bigmeta.parse.ast.select.BaseSelectItem;
import com.rallavex.bigmeta.parse.ast.select.Select;
import com.rallavex.bigmeta.parse.ast.select.UdtfColumn;
import com.rallavex.bigmeta.parse.ast.selectClause.GroupBy;
import com.rallavex.bigmeta.parse.ast.selectClause.Having;
import com.rallavex.bigmeta.parse.ast.selectClause.JoinOn;
import com.rallavex.bigmeta.parse.ast.selectClause.OrderBy;
import com.rallavex.bigmeta.parse.ast.selectClause.Where;
import com.rallavex.bigmeta.parse.build.ScopeBuildUtils;
import com.rallavex.bigmeta.parse.build.ScopeMetadataFillUtils;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.build.context.ExternalInput;
import com.rallavex.bigmeta.parse.build.context.ExternalOutput;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.JoinType;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.rallavex.bigmeta.parse.meta.IMetaFetcher;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.parse.util.InternalSqlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Builds the scope tree for the ANTLR dialect visitors, whatever their grammar: source positions,
 * names, table scans and WITH references, one SELECT level with its FROM scope and metadata,
 * joins, lateral views, set operations and the output scopes of INSERT and CREATE ... AS. It
 * records every scan, clause and input/output table in the parser context's external output.
 */
public class AntlrScopeBuilder {

    private final BaseParserContext context;

    private final IMetaFetcher metaFetcher;

    private final ParserOptions parserOptions;

    /**
     * WITH names in scope, each with the builder of its query. Every reference gets its own scope,
     * because a scope has one parent.
     */
    private final Map<String, Supplier<BaseScope>> withQueries = new HashMap<>();

    /**
     * Scopes built when their WITH clause was read; the first reference takes it.
     */
    private final Map<String, BaseScope> unusedWithScopes = new HashMap<>();

    /**
     * Guids of the tables the statement reads, in the order met.
     */
    private final Set<String> inputTableGuids = new LinkedHashSet<>();

    public AntlrScopeBuilder(BaseParserContext context, IMetaFetcher metaFetcher, ParserOptions parserOptions) {
        this.context = context;
        this.metaFetcher = metaFetcher;
        this.parserOptions = parserOptions;
    }

    /**
     * Records the statement text, the whole input, and seeds the metadata cache with the columns given in the options.
     */
    public void start(CharStream input) {
        context.setSql(input.getText(Interval.of(0, input.size() - 1)));
        if (MapUtils.isNotEmpty(parserOptions.getPreMetadata())) {
            context.getExternalOutput().getAllMeta().putAll(parserOptions.getPreMetadata());
        }
    }

    /**
     * Stores the statement's root scope (when its visit gave one) and the guids of its input and output tables.
     */
    public void finish(Object root) {
        if (root instanceof BaseScope) {
            context.setRootScope((BaseScope) root);
        }
        MultiplePartName output = context.getExternalOutput().getOutputTableName();
        context.getExternalOutput().fillInIoTables(inputTableGuids, Objects.isNull(output) ? null : guid(output));
    }

    // ------------------------------------------------------------------ positions and names

    public NodePosition position(ParserRuleContext ctx) {
        return Objects.isNull(ctx) ? null : position(ctx, ctx);
    }

    /**
     * The span of a list of items, from the first to the last.
     */
    public NodePosition position(List<? extends ParserRuleContext> items) {
        return position(items.get(0), items.get(items.size() - 1));
    }

    /**
     * The span from the first token of {@code from} to the last of {@code to}, its text taken from
     * the input as written.
     */
    public NodePosition position(ParserRuleContext from, ParserRuleContext to) {
        Token start = from.getStart();
        Token stop = Objects.isNull(to.getStop()) || to.getStop().getTokenIndex() < start.getTokenIndex() ? start : to.getStop();
        int end = Math.max(stop.getStopIndex(), start.getStartIndex() - 1);
        return NodePosition.builder()
                .start(start.getStartIndex())
                .end(end)
                .startLine(start.getLine())
                .endLine(stop.getLine())
                .text(start.getInputStream().getText(Interval.of(start.getStartIndex(), end)))
                .startToken(start)
                .endToken(stop)
                .build();
    }

    /**
     * A name as the scopes hold it: quotes removed, lower-cased unless the options are case sensitive.
     */
    public String name(String text) {
        if (Objects.isNull(text)) {
            return null;
        }
        return caseSensitive(InternalSqlUtils.unquoteIfNeed(InternalSqlUtils.unDoubleQuoteIfNeed(text)));
    }

    public List<String> names(List<? extends ParseTree> nodes) {
        return nodes.stream().map(x -> name(x.getText())).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * The name written at node, null when it is not written (an omitted alias).
     */
    public String name(ParseTree node) {
        return Objects.isNull(node) ? null : name(node.getText());
    }

    /**
     * A string literal's text without its quotes.
     */
    public static String unquote(String literal) {
        if (literal.length() > 1 && (literal.startsWith("'") || literal.startsWith("\""))) {
            return literal.substring(1, literal.length() - 1);
        }
        return literal;
    }

    /**
     * A function's name: its identifiers as names joined by dots, or, for a keyword such as CURRENT_DATE, its text
     * cased as the options say.
     */
    public String functionName(ParserRuleContext ctx, List<? extends ParseTree> parts) {
        return parts.isEmpty() ? caseSensitive(ctx.getText()) : String.join(".", names(parts));
    }

    public String caseSensitive(String text) {
        return ScopeBuildUtils.caseSensitive(text, parserOptions);
    }

    public MultiplePartName tableName(ParserRuleContext ctx, List<? extends ParseTree> parts) {
        return MultiplePartName.of(position(ctx), names(parts));
    }

    public String guid(MultiplePartName tableName) {
        return metaFetcher.genTableGuid(tableName, parserOptions);
    }

    public IdentifierExpression identifier(NodePosition position, List<String> parts) {
        return new IdentifierExpression(position, ExpressionType.IDENTIFIER, new ArrayList<>(parts));
    }

    // ------------------------------------------------------------------ operators

    public ExpressionType comparisonType(String operator) {
        switch (StringUtils.deleteWhitespace(operator).toUpperCase(Locale.ROOT)) {
            case "=":
            case "==":
                return ExpressionType.EQUALS;
            case "!=":
                return ExpressionType.NOT_EQUALS;
            case "<>":
                return ExpressionType.NOT_EQUALS2;
            case "<":
                return ExpressionType.LESS_THAN;
            case "<=":
                return ExpressionType.LESS_THAN_OR_EQUAL;
            case ">":
                return ExpressionType.GREATER_THAN;
            case ">=":
                return ExpressionType.GREATER_THAN_OR_EQUAL;
            case "<=>":
                return ExpressionType.NSEQ;
            case "LIKE":
                return ExpressionType.LIKE;
            case "ILIKE":
                return ExpressionType.ILIKE;
            case "RLIKE":
                return ExpressionType.RLIKE;
            case "REGEXP":
                return ExpressionType.REGEXP;
            case "SIMILARTO":
                return ExpressionType.SIMILAR_TO;
            default:
                return ExpressionType.CUSTOM_COMPARE_OP;
        }
    }

    public ExpressionType unaryType(String operator) {
        switch (operator.toUpperCase(Locale.ROOT)) {
            case "+":
                return ExpressionType.PLUS_PREFIX;
            case "-":
                return ExpressionType.MINUS_PREFIX;
            case "~":
                return ExpressionType.TILDE;
            default:
                return ExpressionType.NOT;
        }
    }

    public ExpressionType arithmeticType(String operator) {
        switch (operator.toUpperCase(Locale.ROOT)) {
            case "+":
                return ExpressionType.PLUS;
            case "-":
                return ExpressionType.MINUS;
            case "*":
                return ExpressionType.MULTIPLY;
            case "/":
                return ExpressionType.DIVIDE;
            case "%":
                return ExpressionType.MOD;
            case "DIV":
                return ExpressionType.DIV;
            case "&":
                return ExpressionType.AMPERSAND;
            case "|":
                return ExpressionType.BITWISEOR;
            case "^":
                return ExpressionType.BITWISEXOR;
            case "||":
                return ExpressionType.CONCATENATE;
            default:
                return ExpressionType.CUSTOM_COMPARE_OP;
        }
    }

    /**
     * "LEFT OUTER JOIN", "join", "," ...; a join written without a type is an inner join.
     */
    public JoinType joinType(String text) {
        String joinText = StringUtils.deleteWhitespace(text);
        JoinType joinType = JoinType.match(joinText);
        if (Objects.isNull(joinType) && joinText.toLowerCase(Locale.ROOT).endsWith("join")) {
            joinType = JoinType.match(joinText.substring(0, joinText.length() - "join".length()));
        }
        return Objects.isNull(joinType) ? JoinType.INNER_JOIN : joinType;
    }

    /**
     * "UNION" plus its quantifier, as the union scope lists it, e.g. "UNION ALL".
     */
    public String unionType(String operator, String quantifier) {
        String unionType = operator.toUpperCase(Locale.ROOT);
        return StringUtils.isEmpty(quantifier) ? unionType : unionType + " " + quantifier.toUpperCase(Locale.ROOT);
    }

    // ------------------------------------------------------------------ FROM

    /**
     * Keeps the text of the outermost WITH clause, which caliber SQL is prefixed with.
     */
    public void setWithCtePart(ParserRuleContext ctx) {
        if (Objects.isNull(context.getWithCtePart())) {
            context.setWithCtePart(position(ctx).getText());
        }
    }

    /**
     * Makes a WITH name visible to the rest of the statement. The query is built once here, so the
     * tables it reads count as inputs even if it is never referenced.
     */
    public void defineCte(String withName, Supplier<BaseScope> query) {
        BaseScope scope = query.get();
        context.getExternalInput().add(ExternalInput.AssignedType.WITH, withName, scope);
        withQueries.put(withName, query);
        unusedWithScopes.put(withName, scope);
    }

    /**
     * A table in FROM: the scope of a WITH query when a one-part name matches one, else a scan of
     * the table, whose columns the enclosing SELECT fills in.
     */
    public BaseScope relation(NodePosition position, MultiplePartName tableName, String alias) {
        String withName = tableName.getLastPart();
        if (tableName.isSinglePart() && withQueries.containsKey(withName)) {
            BaseScope scope = unusedWithScopes.remove(withName);
            if (Objects.isNull(scope)) {
                // While the query is rebuilt its own name refers to the real table, as when it was defined.
                Supplier<BaseScope> query = withQueries.remove(withName);
                try {
                    scope = query.get();
                } finally {
                    withQueries.put(withName, query);
                }
            }
            scope.setAssignedScope(true);
            scope.setWithName(withName);
            scope.setAlias(Objects.nonNull(alias) ? alias : withName);
            return scope;
        }
        String tableGuid = guid(tableName);
        ScanScope scanScope = ScanScope.builder()
                .position(position)
                .tableGuid(tableGuid)
                .tableName(tableName)
                .alias(alias)
                .build();
        ExternalOutput externalOutput = context.getExternalOutput();
        externalOutput.addScanScope(scanScope);
        externalOutput.getInputTableNames().add(tableName);
        inputTableGuids.add(tableGuid);
        return scanScope;
    }

    /**
     * A subquery in FROM, under its alias and with the position of the whole FROM item.
     */
    public BaseScope aliased(BaseScope scope, String alias, NodePosition position) {
        if (Objects.nonNull(alias)) {
            scope.setAlias(alias);
        }
        if (Objects.nonNull(position)) {
            scope.setPosition(position);
        }
        return scope;
    }

    /**
     * Starts a join whose leading item is {@code first}; addJoin attaches the others.
     */
    public JoinScope join(NodePosition position, BaseScope first) {
        JoinScope joinScope = new JoinScope(position, new ArrayList<>());
        joinScope.setMasterScope(first);
        joinScope.addChild(first);
        return joinScope;
    }

    /**
     * Joins right to left: into left when it is a join already, else into a new join at position.
     */
    public JoinScope join(NodePosition position, BaseScope left, JoinType joinType, BaseScope right, JoinOn joinOn) {
        JoinScope joinScope = left instanceof JoinScope ? (JoinScope) left : join(position, left);
        addJoin(joinScope, joinType, right, joinOn);
        return joinScope;
    }

    /**
     * FROM a, b, ...: the items, each read by scope in turn, cross joined from left to right.
     */
    public <T> BaseScope crossJoin(NodePosition position, List<T> items, Function<T, BaseScope> scope) {
        BaseScope current = scope.apply(items.get(0));
        for (int i = 1; i < items.size(); i++) {
            current = join(position, current, JoinType.CROSS_JOIN, scope.apply(items.get(i)), null);
        }
        return current;
    }

    /**
     * Attaches {@code right}. A join without a condition (CROSS JOIN, comma) gets a JoinOn without
     * expression, so that the join holds one JoinOn per attached item.
     */
    public void addJoin(JoinScope joinScope, JoinType joinType, BaseScope right, JoinOn joinOn) {
        JoinOn on = Objects.isNull(joinOn) ? new JoinOn(null, joinType, null) : joinOn;
        joinScope.addJoinOn(on);
        joinScope.addChild(right);
        context.getExternalOutput().addJoinOn(on);
    }

    /**
     * A table-generating function applied to each row of {@code current} (LATERAL VIEW, UNNEST): the
     * view becomes an item of the join over current, holding the function's output columns.
     */
    public BaseScope lateralView(NodePosition position, BaseScope current, FunctionExpression function,
                                 String alias, List<IdentifierExpression> columnAliases) {
        JoinScope joinScope = current instanceof JoinScope ? (JoinScope) current : join(current.getPosition(), current);
        LateralViewScope lateralViewScope = new LateralViewScope(position, new UdtfColumn(position, function, columnAliases), alias);
        lateralViewScope.fillInHoldColumns(joinScope);
        joinScope.addChild(lateralViewScope);
        return joinScope;
    }

    // ------------------------------------------------------------------ queries

    /**
     * One SELECT level. The scans under from get the columns the level uses (or all their columns
     * when that cannot be told), stars are expanded, then from becomes the level's child. The
     * clauses are set first, as the child fills them in.
     */
    public BaseScope project(NodePosition position, NodePosition selectPosition, List<BaseSelectItem> selectItems,
                             boolean distinct, BaseScope from, Where where, GroupBy groupBy, Having having,
                             OrderBy orderBy, String limit) {
        Select select = new Select(selectPosition, new ArrayList<>(selectItems));
        ProjectScope projectScope = new ProjectScope(position, select, null);
        projectScope.setDistinct(distinct);
        projectScope.setWhere(where);
        projectScope.setGroupBy(groupBy);
        projectScope.setHaving(having);
        projectScope.setOrderBy(orderBy);
        projectScope.setLimit(limit);

        ExternalOutput externalOutput = context.getExternalOutput();
        externalOutput.addSelect(select);
        if (Objects.nonNull(where)) {
            externalOutput.addWhere(where);
        }
        if (Objects.nonNull(groupBy)) {
            externalOutput.addGroupBy(groupBy);
        }
        if (Objects.nonNull(having)) {
            externalOutput.addHaving(having);
        }
        if (Objects.nonNull(orderBy)) {
            externalOutput.addOrderBy(orderBy);
        }
        if (Objects.nonNull(from)) {
            ScopeMetadataFillUtils.trySelfFillFromScopeMetadata(from, projectScope, metaFetcher, context);
            if (select.getSelectItems().stream().anyMatch(AllColumns.class::isInstance)) {
                ScopeBuildUtils.replaceAllColumns(projectScope, from);
            }
            projectScope.addChild(from);
        }
        return projectScope;
    }

    /**
     * A set operation: unionTypes.get(i) (e.g. "UNION ALL") stands between children i and i + 1.
     */
    public BaseScope union(NodePosition position, List<BaseScope> children, List<String> unionTypes) {
        UnionScope unionScope = new UnionScope(position, unionTypes, BaseScope.EMPTY_ALIAS);
        unionScope.addChildren(children);
        return unionScope;
    }

    // ------------------------------------------------------------------ outputs

    /**
     * Names the statement's output table; done before its query is read, one metadata fetch covers it.
     */
    public String output(MultiplePartName tableName) {
        context.getExternalOutput().setOutputTableName(tableName);
        return guid(tableName);
    }

    /**
     * PARTITION (col = value, col): the value unquoted, null for a dynamic partition.
     */
    public void putPartition(Map<String, String> partitionMap, ParseTree column, ParseTree value) {
        partitionMap.put(name(column.getText()), Objects.isNull(value) ? null : unquote(value.getText()));
    }

    /**
     * INSERT: the target columns are the listed ones, else the table's columns from the metadata
     * less the partition columns given a value in the statement.
     */
    public BaseScope insert(NodePosition position, MultiplePartName tableName, List<String> columns,
                            Map<String, String> partitionMap, boolean overwrite, BaseScope query) {
        String tableGuid = output(tableName);
        List<String> targetColumns = columns;
        if (CollectionUtils.isEmpty(targetColumns)) {
            List<String> tableColumns = tableColumns(tableGuid);
            targetColumns = Objects.isNull(tableColumns) ? null : tableColumns.stream()
                    .filter(x -> MapUtils.isEmpty(partitionMap) || Objects.isNull(partitionMap.get(x)))
                    .collect(Collectors.toList());
        }
        InsertScope insertScope = InsertScope.builder()
                .position(position)
                .tableGuid(tableGuid)
                .tableName(tableName)
                .columns(targetColumns)
                .build();
        if (MapUtils.isNotEmpty(partitionMap)) {
            insertScope.setPartitionMap(partitionMap);
        }
        insertScope.setOverwrite(overwrite);
        context.setOverwriteOutputTable(overwrite);
        insertScope.addChild(query);
        return insertScope;
    }

    /**
     * CREATE TABLE / VIEW ... AS: the scope holds the lineage; the context's schema names the
     * created columns (the listed ones, else the query's).
     */
    public BaseScope createAs(NodePosition position, MultiplePartName tableName, SqlType sqlType, List<String> columns,
                              boolean temporary, boolean ifNotExists, boolean external, BaseScope query) {
        String tableGuid = output(tableName);
        CreateAsScope createAsScope = CreateAsScope.builder()
                .position(position)
                .tableGuid(tableGuid)
                .tableName(tableName)
                .sqlType(sqlType)
                .build();
        createAsScope.setColumns(CollectionUtils.isEmpty(columns) ? null : new ArrayList<>(columns));
        createAsScope.setTemporary(temporary);
        createAsScope.setCreateIfNotExists(ifNotExists);
        createAsScope.setExternal(external);
        CreateSchema createSchema = createSchema(position, tableName, sqlType);
        createSchema.setTemporary(temporary);
        createSchema.setCreateIfNotExists(ifNotExists);
        createSchema.setExternal(external);
        createSchema.setCreationColumns(CollectionUtils.isEmpty(columns)
                ? ScopeBuildUtils.getCreationColumnsFromQueryScope(query, parserOptions)
                : columns.stream().map(CreationColumn::new).collect(Collectors.toList()));
        createAsScope.addChild(query);
        context.setBaseSchema(createSchema);
        return createAsScope;
    }

    /**
     * The schema of a statement on one table (CREATE TABLE, CREATE TABLE LIKE, DROP ...), the table
     * being the statement's output.
     */
    public CreateSchema createSchema(NodePosition position, MultiplePartName tableName, SqlType sqlType) {
        return new CreateSchema(position, tableName, output(tableName), sqlType);
    }

    /**
     * CREATE TABLE with its columns, or LIKE another table, which the statement then reads.
     */
    public CreateSchema createTable(NodePosition position, MultiplePartName tableName, List<CreationColumn> columns,
                                    MultiplePartName likedName) {
        CreateSchema schema = createSchema(position, tableName,
                CollectionUtils.isEmpty(columns) && Objects.nonNull(likedName) ? SqlType.CREATE_TABLE_LIKE : SqlType.CREATE_TABLE);
        schema.setCreationColumns(columns);
        if (Objects.nonNull(likedName)) {
            schema.setLikedTableName(likedName);
            context.getExternalOutput().getInputTableNames().add(likedName);
            inputTableGuids.add(guid(likedName));
        }
        return schema;
    }

    private List<String> tableColumns(String tableGuid) {
        Map<String, List<String>> allMeta = context.getExternalOutput().getAllMeta();
        if (!allMeta.containsKey(tableGuid)) {
            ScopeMetadataFillUtils.fillMetadata(metaFetcher, context);
        }
        return allMeta.get(tableGuid);
    }
}
