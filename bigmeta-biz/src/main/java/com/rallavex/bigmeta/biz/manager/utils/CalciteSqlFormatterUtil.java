/*
 * Pretty-prints one SQL query with Calcite: format parses the text with a parser that lowercases
 * every identifier, then unparses the tree through a freshly reset static SqlPrettyWriter. That
 * writer's dialect writes string literals without a charset prefix, with keywords in lowercase and
 * identifiers unquoted.
 */
package com.rallavex.bigmeta.biz.manager.utils;

import org.apache.calcite.avatica.util.Casing;
import org.apache.calcite.sql.SqlDialect;
import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.parser.SqlParseException;
import org.apache.calcite.sql.parser.SqlParser;
import org.apache.calcite.sql.pretty.SqlPrettyWriter;

public class CalciteSqlFormatterUtil {

    /**
     * Quoted and unquoted identifiers both fold to lowercase, so "Foo" and Foo both come out as
     * foo.
     */
    private static final SqlParser.Config parserConfig =
            SqlParser.configBuilder().setCaseSensitive(true).build().withUnquotedCasing(Casing.TO_LOWER)
                    .withQuotedCasing(Casing.TO_LOWER);

    private static SqlPrettyWriter writer;

    /**
     * 继承SqlDialect，字符串字面量中的中文原样输出，不加字符集前缀
     */
    private static final SqlDialect CustomSqlDialectSupportChinese = new SqlDialect(SqlDialect.EMPTY_CONTEXT) {
        @Override
        public void quoteStringLiteral(StringBuilder buf, String charsetName, String val) {
            buf.append(literalQuoteString);
            // Quote characters inside the value become the dialect's escaped quote, so the literal
            // cannot end early.
            buf.append(val.replace(literalEndQuoteString, literalEscapedQuote));
            buf.append(literalEndQuoteString);
        }
    };

    /**
     * Synchronized because every caller shares the one static writer; a parse failure throws
     * SqlParseException before the writer is touched.
     */
    public static synchronized String format(String sql) throws SqlParseException {
        SqlParser parser = SqlParser.create(sql, parserConfig);
        SqlNode sqlNode = parser.parseQuery();
        // 共享的静态writer，需在同步块内重置和使用
        resetWriter();
        sqlNode.unparse(writer, 0, 0);
        return writer.toSqlString().getSql();
    }

    private static void resetWriter() {
        writer = new SqlPrettyWriter(CustomSqlDialectSupportChinese);
        writer.setQuoteAllIdentifiers(false);
        writer.setKeywordsLowerCase(true);
    }
}
