/*
 * Contract for a SQL parser: two methods take SQL text and ParserOptions and return a
 * BaseParserContext, getParserType names its SqlParserType, and snoopSql returns a SnoopContext.
 */
package com.rallavex.bigmeta.parse.build;

import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.build.context.SnoopContext;
import com.rallavex.bigmeta.parse.enums.SqlParserType;
import com.rallavex.bigmeta.parse.model.ParserOptions;

public interface ISqlStatementParser {

    BaseParserContext doParse(String sql, ParserOptions parserOptions) throws Exception;

    BaseParserContext buildAstContext(String sql, ParserOptions parserOptions) throws Exception;


    SqlParserType getParserType();

    SnoopContext snoopSql(String sql, Boolean isCaseSensitive);
}
