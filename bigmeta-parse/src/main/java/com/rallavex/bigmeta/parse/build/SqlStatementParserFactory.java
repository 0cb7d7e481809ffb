/*
 * Builds one instance of each SQL parser, all sharing one metadata fetcher, and hands them out by
 * dialect or by parser type. Each dialect maps to the Calcite parser followed by one ANTLR-based
 * parser. checkParserType decides whether a given parser may take a statement, using the
 * SqlParserType and SqlDialectType annotations on the parser classes.
 */
package com.rallavex.bigmeta.parse.build;

import com.rallavex.bigmeta.parse.annotations.SqlDialectType;
import com.rallavex.bigmeta.parse.build.antlr.hive.HiveAntlrSqlStatementParser;
import com.rallavex.bigmeta.parse.build.antlr.postgresql.PostgreSQLStatementParser;
import com.rallavex.bigmeta.parse.build.antlr.presto.PrestoSqlStatementParser;
import com.rallavex.bigmeta.parse.build.antlr.sparksql.SparkSQLStatementParser;
import com.rallavex.bigmeta.parse.build.calcite.CalciteSqlStatementParser;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.enums.SqlParserType;
import com.rallavex.bigmeta.parse.meta.IMetaFetcher;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class SqlStatementParserFactory {

    private final Map<SqlDialect, List<ISqlStatementParser>> sqlStatementParserMap = new HashMap<>();

    private final Map<SqlParserType, List<ISqlStatementParser>> parserTypeMap = new HashMap<>();

    /**
     * Lower-case substrings whose presence anywhere in the SQL keeps it away from the Calcite
     * parser; matching uses contains, so a name like to_date_x matches too.
     */
    private final Set<String> functionKeywords = new HashSet<>(
        ImmutableMultiset.of(
            "current_timestamp",
            "to_date",
            "current_date",
            "grouping__id"
        )
    );

    public SqlStatementParserFactory(IMetaFetcher metaFetcher) {
        initSqlParser(metaFetcher);
    }

    /**
     * The same instances go into both maps, and GAUSS reuses the PostgreSQL parser.
     */
    private void initSqlParser(IMetaFetcher metaFetcher) {
        CalciteSqlStatementParser calciteParser = new CalciteSqlStatementParser(metaFetcher);
        HiveAntlrSqlStatementParser hiveAntlrParser = new HiveAntlrSqlStatementParser(metaFetcher);
        PostgreSQLStatementParser postgreSQLStatementParser = new PostgreSQLStatementParser(metaFetcher);
        PrestoSqlStatementParser prestoSqlStatementParser = new PrestoSqlStatementParser(metaFetcher);
        SparkSQLStatementParser sparkSQLStatementParser = new SparkSQLStatementParser(metaFetcher);

        // Each dialect list has Calcite first and the dialect's own parser second.
        sqlStatementParserMap.put(SqlDialect.HIVE, Lists.newArrayList(calciteParser, hiveAntlrParser));
        sqlStatementParserMap.put(SqlDialect.POSTGRESQL,
            Lists.newArrayList(calciteParser, postgreSQLStatementParser));
        sqlStatementParserMap.put(SqlDialect.GAUSS,
            Lists.newArrayList(calciteParser, postgreSQLStatementParser));
        sqlStatementParserMap.put(SqlDialect.PRESTO,
            Lists.newArrayList(calciteParser, prestoSqlStatementParser));
        sqlStatementParserMap.put(SqlDialect.SPARKSQL,
            Lists.newArrayList(calciteParser, sparkSQLStatementParser));

        parserTypeMap.put(
            SqlParserType.ANTLR,
            Lists.newArrayList(
                hiveAntlrParser, postgreSQLStatementParser, prestoSqlStatementParser, sparkSQLStatementParser
            )
        );
        parserTypeMap.put(SqlParserType.CALCITE, Lists.newArrayList(calciteParser));
    }

    public List<ISqlStatementParser> getSqlStatementParser(ParserOptions parserOptions) throws Exception {
        SqlDialect sqlDialect = parserOptions.getSqlDialect();
        // An unmapped or null dialect throws a checked Exception; the list returned is the
        // factory's own, not a copy.
        if (!sqlStatementParserMap.containsKey(sqlDialect)) {
            throw new Exception("parser is not exist");
        }
        return sqlStatementParserMap.get(sqlDialect);
    }

    public ISqlStatementParser getParserByTypeAndDialect(
        SqlParserType parserType,
        SqlDialect dialect
    ) {
        // Only ANTLR and CALCITE are keys of this map; the first parser of the type whose
        // SqlDialectType lists the dialect's enum name is returned, and if none does a
        // RuntimeException follows.
        for (ISqlStatementParser sqlStatementParser : parserTypeMap.get(parserType)) {
            SqlDialectType sqlDialectType = sqlStatementParser.getClass().getAnnotation(SqlDialectType.class);
            if (Lists.newArrayList(sqlDialectType.value()).contains(dialect.name())) {
                return sqlStatementParser;
            }
        }
        throw new RuntimeException("UnSupport parserType and dialect");
    }

    public Boolean checkParserType(
        String sql,
        ISqlStatementParser sqlParser,
        ParserOptions options
    ) {

        // Fully qualified because the annotation shares its simple name with the imported
        // SqlParserType enum; its value is compared with the enum's names.
        com.rallavex.bigmeta.parse.annotations.SqlParserType sqlParserType =
            sqlParser.getClass().getAnnotation(com.rallavex.bigmeta.parse.annotations.SqlParserType.class);

        // A parser type set in the options rules out every parser whose annotation names another
        // type.
        if (Objects.nonNull(options.getSqlParserType()) &&
            !(options.getSqlParserType().name().equals(sqlParserType.value()))) {
            return false;
        }

        if (SqlParserType.CALCITE.name().equals(sqlParserType.value())) {
            // Locale.ROOT keeps lower-casing independent of the default locale; SELECT
            // CURRENT_DATE becomes select current_date, contains a keyword, and so returns false.
            String lowerCaseSql = sql.toLowerCase(Locale.ROOT);

            for (String function : functionKeywords) {
                if (lowerCaseSql.contains(function)) {
                    return false;
                }
            }
            return true;
        } else {
            // Non-Calcite parsers accept the statement only if their dialect annotation lists the
            // requested dialect's name.
            SqlDialectType sqlDialectType = sqlParser.getClass().getAnnotation(SqlDialectType.class);
            return Lists.newArrayList(sqlDialectType.value()).contains(options.getSqlDialect().name());
        }
    }
}
