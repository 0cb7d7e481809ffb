package com.rallavex.bigmeta.parse.build.calcite;

import org.apache.calcite.sql.SqlNode;

/**
 * Walks a Calcite tree and records its results into the given parser context.
 */
public interface ICalciteAstVisitor {

    /**
     * 解析{@link SqlNode} 语法树入口
     *
     * @param sqlNode       Sql Parser 节点：原始Ast
     * @param statementContext The overall context of this parsed sql start with.
     * @throws Exception
     */
    public void visitRoot(SqlNode sqlNode, CalciteParserContext statementContext) throws Exception;

}
