package com.rallavex.bigmeta.parse.build.calcite;

import com.rallavex.bigmeta.parse.exception.ParseException;
import com.rallavex.bigmeta.parse.meta.IMetaFetcher;

import org.apache.calcite.sql.SqlNode;

/**
 * Calcite tree visitor of CalciteSqlStatementParser. The parser builds its context without a
 * Calcite tree (buildAstContext leaves sqlNode null), so no scope can be built from it: visitRoot
 * fails with a ParseException and AstUtils.parseSql goes on to the dialect's ANTLR parser.
 */
public class CalciteAstVisitor implements ICalciteAstVisitor {

    private final IMetaFetcher metaFetcher;

    public CalciteAstVisitor(IMetaFetcher metaFetcher) {
        this.metaFetcher = metaFetcher;
    }

    @Override
    public void visitRoot(SqlNode sqlNode, CalciteParserContext statementContext) throws Exception {
        if (sqlNode == null) {
            throw new ParseException("[CALCITE] no calcite sql node to visit");
        }
        throw new ParseException("[CALCITE] unsupported calcite sql node: " + sqlNode.getKind());
    }
}
