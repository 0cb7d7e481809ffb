/*
 * Acts as the Calcite-based parser registered for the Hive dialect. buildAstContext creates a
 * CalciteParserContext and records in it the options, any preloaded metadata, the raw SQL and its
 * lines. doParse then hands that context and its SqlNode to a CalciteAstVisitor and logs the time
 * of both phases. Snooping is not supported by this parser.
 */
package com.rallavex.bigmeta.parse.build.calcite;

import com.rallavex.bigmeta.parse.annotations.SqlDialectType;
import com.rallavex.bigmeta.parse.annotations.SqlParserType;
import com.rallavex.bigmeta.parse.build.ISqlStatementParser;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.build.context.SnoopContext;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.meta.IMetaFetcher;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.parse.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.calcite.avatica.util.Casing;
import org.apache.calcite.avatica.util.Quoting;
import org.apache.calcite.sql.SqlNode;
import org.apache.commons.collections4.MapUtils;

/**
 * Description: Calcite SQL 解析
 */
@SqlParserType(value = "CALCITE")
@SqlDialectType(value = "HIVE")
public class CalciteSqlStatementParser implements ISqlStatementParser {

    /**
     * A single visitor is built per parser instance and reused for every doParse call.
     */
    private final ICalciteAstVisitor calciteAstVisitor;

    public CalciteSqlStatementParser(IMetaFetcher metaFetcher) {
        this.calciteAstVisitor = new CalciteAstVisitor(metaFetcher);
    }

    @Override
    public BaseParserContext doParse(String sql, ParserOptions parserOptions) throws Exception {
        Long startTime = System.currentTimeMillis();
        // The cast holds because this class's buildAstContext always builds a
        // CalciteParserContext.
        CalciteParserContext statementContext = (CalciteParserContext) this.buildAstContext(sql, parserOptions);

        Long endTime = System.currentTimeMillis();
        LogUtils.cost("[CALCITE] calcite lexer, parser cost: " + (endTime - startTime) + " ms");

        this.calciteAstVisitor.visitRoot(statementContext.getSqlNode(), statementContext);

        LogUtils.cost("[CALCITE] calcite visit root cost: " + (System.currentTimeMillis() - endTime) + " ms");

        return statementContext;
    }

    @Override
    public BaseParserContext buildAstContext(String sql, ParserOptions parserOptions) throws Exception {
        SqlNode node = null;
        Casing casing = Casing.UNCHANGED;
        // Lowercasing is chosen only when the mode is explicitly false; a null mode leaves casing
        // unchanged.
        if (parserOptions.getCaseSensitiveMode() != null && !parserOptions.getCaseSensitiveMode()) {
            casing = Casing.TO_LOWER;
        }

        CalciteParserContext statementContext = CalciteParserContext.builder().sqlNode(node).build();
        statementContext.setParserOptions(parserOptions);
        // MapUtils.isEmpty treats a null map as empty, so metadata is copied into the external
        // output only when at least one entry is present.
        if (!MapUtils.isEmpty(parserOptions.getPreMetadata())) {
            statementContext.getExternalOutput().setAllMeta(parserOptions.getPreMetadata());
        }

        statementContext.setSql(sql);
        // Splitting is on "\n" only, so "\r\n" lines keep a trailing "\r", and String.split drops
        // trailing empty strings: "a\nb\n" gives ["a", "b"].
        List<String> lineSqlList = Arrays.asList(sql.split("\n"));
        // Arrays.asList returns a fixed-size list, so copying it into an ArrayList lets later code
        // add or remove lines.
        statementContext.setLineSqlList(new ArrayList<>(lineSqlList));
        return statementContext;
    }

    /**
     * Only HIVE maps to a quoting style, back ticks; every other dialect throws
     * UnsupportedOperationException.
     */
    private Quoting getQuotingByDatasourceType(SqlDialect sqlDialect) {
        // TODO(Calcite - add more) 目前只有 Hive
        if (SqlDialect.HIVE == sqlDialect) {
            return Quoting.BACK_TICK;
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public com.rallavex.bigmeta.parse.enums.SqlParserType getParserType() {
        return com.rallavex.bigmeta.parse.enums.SqlParserType.CALCITE;
    }

    // todo snoopContext hasWIthCte and sqlType[calcite]
    @Override
    public SnoopContext snoopSql(String sql, Boolean isCaseSensitive) {
        // Callers that need snoop results must use a parser that supports it, such as the ANTLR
        // SparkSQL one; this one always throws.
        throw new UnsupportedOperationException("Calcite unSupport snoop sql for now");
    }
}
