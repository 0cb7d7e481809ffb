/*
 * Turns one SQL text into a list of SqlParseResult objects describing input and output tables,
 * column lineage, and the columns used in filters, grouping and joins. getLineage parses the SQL
 * through AstUtils, using the metadata fetcher registered in the static block, and rejects
 * unsupported statements. It then builds one result per statement: a multi-insert yields one per
 * INSERT branch, and anything else yields a single result. buildSqlParseResult fills table names,
 * SQL type and insert details, runs the direct-influence visitor, gathers indirect influence
 * through fillIndirectInfluence, then runs the caliber visitor. The visitors are static instances
 * shared by every call.
 */
package com.rallavex.bigmeta.lineage;

import com.rallavex.bigmeta.common.Result;
import com.rallavex.bigmeta.lineage.model.SqlParseResult;
import com.rallavex.bigmeta.lineage.visitor.CaliberVisitor;
import com.rallavex.bigmeta.lineage.visitor.DirectInfluenceVisitor;
import com.rallavex.bigmeta.lineage.visitor.OperatorExtractVisitor;
import com.rallavex.bigmeta.parse.AstUtils;
import com.rallavex.bigmeta.parse.ast.expression.ScopeExpression;
import com.rallavex.bigmeta.parse.ast.schema.BaseSchema;
import com.rallavex.bigmeta.parse.ast.schema.UnsupportedSchema;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.UnsupportedScope;
import com.rallavex.bigmeta.parse.ast.scope.output.InsertScope;
import com.rallavex.bigmeta.parse.ast.scope.output.MultipleInsertScope;
import com.rallavex.bigmeta.parse.ast.selectClause.GroupBy;
import com.rallavex.bigmeta.parse.ast.selectClause.Having;
import com.rallavex.bigmeta.parse.ast.selectClause.JoinOn;
import com.rallavex.bigmeta.parse.ast.selectClause.Where;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.ast.trace.OriginalColumn;
import com.rallavex.bigmeta.parse.ast.trace.TableScanColumn;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.build.context.ExternalOutput;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.rallavex.bigmeta.parse.exception.ParseException;
import com.rallavex.bigmeta.parse.exception.UnSupportSchemaException;
import com.rallavex.bigmeta.parse.exception.UnSupportScopeException;
import com.rallavex.bigmeta.parse.meta.IMetaFetcher;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.parse.util.LogUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description:  输入sql，输出sql的所有输入表、输出表、字段血缘等信息
 */
public class LineageUtil {

    private static final OperatorExtractVisitor OPERATOR_EXTRACT_VISITOR = new OperatorExtractVisitor();

    /**
     * Shared by every call; it receives the scope and the result object to fill in.
     */
    private static final DirectInfluenceVisitor DIRECT_INFLUENCE_VISITOR = new DirectInfluenceVisitor();

    private static final CaliberVisitor CALIBER_VISITOR = new CaliberVisitor();

    private static final Logger logger = LoggerFactory.getLogger(LineageUtil.class);
    private static final String metaFetcherClass = "com.rallavex.bigmeta.lineage.LineageMetaFetcher";

    //注册元数据获取器
    static {
        try {
            // Runs once when the class loads; a failure is only logged, so class loading still
            // completes.
            IMetaFetcher metaFetcherInstance = new LineageMetaFetcher();
            AstUtils.initBigParser(metaFetcherInstance);
        } catch (Exception e) {
            LogUtils.info(logger, "[LineageUtil] initBigParser : " + e.getMessage(), e);
        }
    }

    /**
     * 获取目标sql的所有库表血缘
     * 参数1 sql 必传
     * 参数2 ParserOptions 必传
     */
    public static Result<List<SqlParseResult>> getLineage(String sql, ParserOptions parserOptions) throws Exception {

        // Null options are rejected before parsing; sql itself is not checked here and is handed
        // to AstUtils as is.
        if (Objects.isNull(parserOptions)) {
                throw new ParseException("ParserOptions is null");
        }

        BaseParserContext parserContext = AstUtils.parseSql(sql, parserOptions);

        if (Objects.isNull(parserContext)) {
            throw new ParseException("Ast build error,parserContext is null");
        }

        // 不支持的DDL
        if (parserContext.getBaseSchema() instanceof UnsupportedSchema) {
            throw new UnSupportSchemaException("Unsupported schema");
        }

        // DCL以外的统一检查
        if (parserContext.getRootScope() instanceof UnsupportedScope) {
            throw new UnSupportScopeException("Unsupported scope");
        }

        // A parsed statement may carry a schema (DDL), a scope, or both; each is read once here.
        BaseScope baseScope = parserContext.getRootScope();
        BaseSchema baseSchema = parserContext.getBaseSchema();
        List<SqlParseResult> sqlParseResults = Lists.newArrayList();
        List<BaseScope> baseScopes = Lists.newArrayList();

        // The children of a multi-insert root are its individual INSERT branches, and each becomes
        // its own result; any other root is processed alone.
        if (baseScope instanceof MultipleInsertScope) {
            baseScopes.addAll(baseScope.getChildren());
        }else {
            baseScopes.add(baseScope);
        }

        for (int i = 0; i < baseScopes.size(); i++) {
            BaseScope scope = baseScopes.get(i);
            SqlParseResult sqlParseResult = null;
            // The multi-insert path passes no schema and lets buildSqlParseResult rebuild each
            // branch's SQL. The single path passes the schema and then sets the full SQL. The
            // index i numbers branches from 0.
            if (baseScope instanceof MultipleInsertScope) {
                sqlParseResult = buildSqlParseResult(scope, null, i, sql, parserContext, true);
            }else {
                sqlParseResult = buildSqlParseResult(scope, baseSchema, i, sql, parserContext, false);
                sqlParseResult.setSql(sql);
            }
            // The dialect is copied from the options onto every result.
            sqlParseResult.setSqlDialect(parserOptions.getSqlDialect());
            sqlParseResults.add(sqlParseResult);
        }
        return Result.successWithData(sqlParseResults);
    }

    private static SqlParseResult buildSqlParseResult(BaseScope baseScope,
                                                      BaseSchema baseSchema,
                                                      int index,
                                                      String originalSql,
                                                      BaseParserContext parserContext,
                                                      boolean isMultipleInsert
                                                      ) {
        // Fills a result for one scope; the order matters because a schema-only statement returns
        // before any lineage work.
        SqlParseResult sqlParseResult = new SqlParseResult();

        // Input and output tables come from the whole statement's external output, so every
        // multi-insert branch starts with the same tables; the multi-insert path then replaces the
        // output table with its own target.
        sqlParseResult.setInputTables(parserContext.getExternalOutput().getInputTableNames());
        sqlParseResult.setOutputTable(parserContext.getExternalOutput().getOutputTableName());

        if (isMultipleInsert) {
            // A multi-insert child that is not an InsertScope is rejected with
            // IllegalArgumentException.
            if (!(baseScope instanceof InsertScope)) {
                throw new IllegalArgumentException("multiple insert's child must be InsertScope");
            }

            InsertScope insertScope = (InsertScope) baseScope;
            // The branch SQL is rebuilt from the text of the insert's first child and of that
            // child's first child, with the grandchild text first and a space between. If either
            // text is empty, the whole original SQL is used; both lookups expect at least one
            // child at each level.
            BaseScope childBaseScope = insertScope.getChildren().get(0);

            if (StringUtils.isNotEmpty(childBaseScope.getPosition().getText())
                    && StringUtils.isNotEmpty(childBaseScope.getChildren().get(0).getPosition().getText())
                ) {
                sqlParseResult.setSql(childBaseScope.getChildren().get(0).getPosition().getText() + " " + childBaseScope.getPosition().getText());
            }else {
                sqlParseResult.setSql(originalSql);
            }
            sqlParseResult.setOutputTable(insertScope.getTableName());
            sqlParseResult.setSqlType(SqlType.MULTIPLE_INSERT_INTO);
            sqlParseResult.setMultipleInsertSqlIndex(index);
        } else {
            sqlParseResult.setBaseSchema(baseSchema);

            // A statement with a schema and no scope takes its type from the schema and returns
            // early, skipping all lineage extraction.
            if (Objects.nonNull(baseSchema) && Objects.isNull(baseScope)) {
                sqlParseResult.setSqlType(baseSchema.getSqlType());
                return sqlParseResult;
            }
            sqlParseResult.setSqlType(baseScope.getSqlType());
        }


        // Only insert types carry partition values and the overwrite flag, and scopes of these
        // types are expected to be InsertScope. A null partition map leaves the result's partition
        // map untouched.
        if (baseScope.getSqlType() == SqlType.INSERT_INTO || baseScope.getSqlType() == SqlType.MULTIPLE_INSERT_INTO) {
            InsertScope insertScope = (InsertScope) baseScope;
            if (Objects.nonNull(insertScope.getPartitionMap())) {
                sqlParseResult.setPartitionMap(insertScope.getPartitionMap());
            }
            sqlParseResult.setIsOverwriteOutputTable(insertScope.isOverwrite());
        }

        sqlParseResult.setWithCtePart(parserContext.getWithCtePart());

        //直接影响
        DIRECT_INFLUENCE_VISITOR.visit(baseScope, sqlParseResult);


        // Indirect influence is taken from the statement-wide external output, not from this scope
        // alone, so every multi-insert branch receives the same clause columns.
        fillIndirectInfluence(parserContext.getExternalOutput(), sqlParseResult);


        String closeOperatorLineageProperty = System.getProperty("close_operator_lineage");


        //口径抽取
        long caliberStart = System.currentTimeMillis();
        CALIBER_VISITOR.visit(baseScope, sqlParseResult);
        long caliberEnd = System.currentTimeMillis();
        LogUtils.cost(" caliber extract cost = " + (caliberEnd - caliberStart) + " ms");

        return sqlParseResult;
    }

    /**
     * 提取rootScope非直接影响到结果表的血缘信息
     */
    private static void fillIndirectInfluence(ExternalOutput externalOutput, SqlParseResult sqlParseResult) {

        String where = "WHERE";
        String group = "GROUP";
        String having = "HAVING";
        String onStr = "ON";

        //where
        for (Where w : externalOutput.getAllWhereList()) {
            // WHERE clauses whose expression is a ScopeExpression are skipped, so they add no
            // WHERE label.
            if (w.getExpression() instanceof ScopeExpression) {
                continue;
            }

            Set<TableScanColumn> whereInputColumns = getWhereInputColumns(w);
            mergeIndirectInfluence(sqlParseResult, whereInputColumns, where);
        }

        //group
        for (GroupBy g : externalOutput.getAllGroupByList()) {
            Set<TableScanColumn> groupInputColumns = getGroupInputColumns(g);
            mergeIndirectInfluence(sqlParseResult, groupInputColumns, group);
        }

        //having
        for (Having h : externalOutput.getAllHavingList()) {
            Set<TableScanColumn> havingInputColumns = getHavingInputColumns(h);
            mergeIndirectInfluence(sqlParseResult, havingInputColumns, having);
        }

        //on
        if (CollectionUtils.isNotEmpty(externalOutput.getJoinOnList())) {
            Set<TableScanColumn> joinOnColumns = getJoinOnColumns(externalOutput.getJoinOnList());
            mergeIndirectInfluence(sqlParseResult, joinOnColumns, onStr);
        }
    }

    /**
     * Adds the label to each column's label set, creating the set the first time a column is seen.
     * Because labels are a set, a column found in two WHERE clauses still maps to {WHERE}.
     */
    private static void mergeIndirectInfluence(SqlParseResult sqlParseResult, Set<TableScanColumn> indirectColumns, String scope) {
        for (TableScanColumn column : indirectColumns) {
            if (sqlParseResult.getIndirectInfluence().containsKey(column)) {
                sqlParseResult.getIndirectInfluence().get(column).add(scope);
            }else {
                Set<String> scopes = new HashSet<>();
                scopes.add(scope);
                sqlParseResult.getIndirectInfluence().put(column, scopes);
            }
        }
    }

    private static Set<TableScanColumn> getWhereInputColumns(Where where) {
        // WHERE and HAVING share the same helper that maps an expression origin to its table-scan
        // columns.
        ExpressionOrigin expressionOrigin = where.getExpressionOrigin();
        return getOriginalColumnFromExpressionOrigin(expressionOrigin);
    }

    private static Set<TableScanColumn> getHavingInputColumns(Having having) {
        ExpressionOrigin expressionOrigin = having.getExpressionOrigin();
        return getOriginalColumnFromExpressionOrigin(expressionOrigin);
    }

    private static Set<TableScanColumn> getGroupInputColumns(GroupBy groupBy) {
        // Each group item is expected to have a non-null expression origin, since its merged
        // originals are read without a check.
        Set<TableScanColumn> res = new HashSet<>();
        List<OriginalColumn> mergedOriginalList = new ArrayList<>();
        groupBy.getGroupItems().forEach(key -> mergedOriginalList.addAll(key.getExpressionOrigin().getMergedOriginalList())); 
        if (CollectionUtils.isNotEmpty(mergedOriginalList)) {
            mergedOriginalList.forEach(mergedOriginal -> res.add(mergedOriginal.getTableScanColumn()));
        }
        return res;
    }

    private static Set<TableScanColumn> getJoinOnColumns(List<JoinOn> joinOns) {
        Set<TableScanColumn> res = new HashSet<>();
        for (JoinOn joinOn : joinOns) {
            // Join conditions without an expression origin contribute no columns.
            if (Objects.nonNull(joinOn.getExpressionOrigin())) {
                joinOn.getExpressionOrigin().getMergedOriginalList().forEach(mergedOriginal -> res.add(mergedOriginal.getTableScanColumn())); 
            }
        }

        return res;
    }

    private static Set<TableScanColumn> getOriginalColumnFromExpressionOrigin(ExpressionOrigin expressionOrigin) {
        // Returns an empty set when the origin is null or has no merged originals; otherwise it
        // returns the table-scan column of each merged original, with duplicates collapsed by the
        // set.
        Set<TableScanColumn> res = new HashSet<>();
        if (Objects.nonNull(expressionOrigin) && CollectionUtils.isNotEmpty(expressionOrigin.getMergedOriginalList())) {
            List<OriginalColumn> mergedOriginalList = expressionOrigin.getMergedOriginalList();
            if (CollectionUtils.isNotEmpty(mergedOriginalList)) {
                mergedOriginalList.forEach(mergedOriginal -> res.add(mergedOriginal.getTableScanColumn())); 
            }
        }

        return res;
    }

}
