/*
 * Lists the supported SQL dialects, each holding constructors for its ANTLR parser and lexer, and
 * answers name lookup and whether a dialect treats database and schema as one. GAUSS and
 * POSTGRESQL share the PostgreSQL grammar. parserList and lexerList build one fresh instance per
 * constant, in declaration order, which the heap monitor uses to clear DFA caches.
 */
package com.rallavex.bigmeta.parse.enums;

import com.rallavex.bigmeta.base.antlr.hive.gen.HiveLexer;
import com.rallavex.bigmeta.base.antlr.hive.gen.HiveParser;
import com.rallavex.bigmeta.base.antlr.postgresql.gen.PostgreSQLLexer;
import com.rallavex.bigmeta.base.antlr.postgresql.gen.PostgreSQLParser;
import com.rallavex.bigmeta.base.antlr.presto.gen.PrestoLexer;
import com.rallavex.bigmeta.base.antlr.presto.gen.PrestoParser;
import com.rallavex.bigmeta.base.antlr.sparksql.gen.SparkSQLLexer;
import com.rallavex.bigmeta.base.antlr.sparksql.gen.SparkSQLParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.TokenStream;

/**
 * the enumeration of SQL syntax dialect.
 */
public enum SqlDialect {
    HIVE(HiveParser::new, HiveLexer::new),
    GAUSS(PostgreSQLParser::new, PostgreSQLLexer::new),
    PRESTO(PrestoParser::new, PrestoLexer::new),
    SPARKSQL(SparkSQLParser::new, SparkSQLLexer::new),
    POSTGRESQL(PostgreSQLParser::new, PostgreSQLLexer::new);

    /**
     * dialects whose database and schema are the same.
     */
    private static final List<SqlDialect> sameDbSchemaList;

    final Function<TokenStream, Parser> parserCreator;

    final Function<CharStream, Lexer> lexerCreator;

    static {
        sameDbSchemaList = new ArrayList<>();
        sameDbSchemaList.add(HIVE);
        sameDbSchemaList.add(PRESTO);
        sameDbSchemaList.add(SPARKSQL);
    }

    SqlDialect(Function<TokenStream, Parser> parserCreator, Function<CharStream, Lexer> lexerCreator) {
        this.parserCreator = parserCreator;
        this.lexerCreator = lexerCreator;
    }

    Lexer lexer() {
        // Passes a null input stream, so the lexer is tied to no SQL text; lexerList callers use
        // these instances only to reach their interpreters.
        return lexerCreator.apply(null);
    }

    Parser parser() {
        return parserCreator.apply(null);
    }

    public static List<Parser> parserList() {
        // Five dialects give five parsers, two of them PostgreSQL parsers, from GAUSS and
        // POSTGRESQL.
        return Arrays.stream(SqlDialect.values()).map(SqlDialect::parser).collect(Collectors.toList());
    }

    public static List<Lexer> lexerList() {
        return Arrays.stream(SqlDialect.values()).map(SqlDialect::lexer).collect(Collectors.toList());
    }

    /**
     * Case-insensitive match on constant name, e.g. "sparksql" gives SPARKSQL; unknown or null
     * text returns null.
     */
    public static SqlDialect find(String type) {
        for (SqlDialect dialect : values()) {
            if (dialect.name().equalsIgnoreCase(type)) {
                return dialect;
            }
        }
        return null;
    }

    /**
     * GAUSS and POSTGRESQL are not in the list, so they return false, as does a null argument.
     */
    public static Boolean isSameDbAndSchema(SqlDialect sqlDialect) {
        return sameDbSchemaList.contains(sqlDialect);
    }
}
