/*
 * Holds the result of one Calcite doParse, namely the root SqlNode and the SQL split into lines.
 * Instances come from the nested builder, or from the package-private constructor within the
 * package, and both fields can be changed later through setters.
 */
package com.rallavex.bigmeta.parse.build.calcite;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;

import java.util.List;

import org.apache.calcite.sql.SqlNode;

/**
 * <p>Description: 存 Calcite 生成的语法树 {@link SqlNode} </p>
 *
 */
public class CalciteParserContext extends BaseParserContext {

    /**
     * 单次 doParse 执行得到的 root 节点
     */
    private SqlNode sqlNode;

    /**
     * 单次 doParse 执行得到的行级 SQL 信息
     */
    private List<String> lineSqlList;

    @Override
    public void replace(NodePosition nodePosition, String text) {
        // TODO(Calcite Replace)
    }

    @Override
    public String getReplacedText() {
        // TODO(Calcite Replace)
        return null;
    }

    /**
     * Package-private, so code outside this package has to create instances through builder().
     */
    CalciteParserContext(SqlNode sqlNode, List<String> lineSqlList) {
        this.sqlNode = sqlNode;
        this.lineSqlList = lineSqlList;
    }

    public static CalciteParserContextBuilder builder() {
        return new CalciteParserContextBuilder();
    }

    public SqlNode getSqlNode() {
        return this.sqlNode;
    }

    public List<String> getLineSqlList() {
        return this.lineSqlList;
    }

    public void setSqlNode(SqlNode sqlNode) {
        this.sqlNode = sqlNode;
    }

    /**
     * Allows the line list to be filled in after the context has been built, as
     * CalciteSqlStatementParser does.
     */
    public void setLineSqlList(List<String> lineSqlList) {
        this.lineSqlList = lineSqlList;
    }

    /**
     * Fields that are never set stay null, so build() on a fresh builder gives a context whose
     * node and line list are both null.
     */
    public static class CalciteParserContextBuilder {
        private SqlNode sqlNode;
        private List<String> lineSqlList;

        CalciteParserContextBuilder() {
        }

        public CalciteParserContextBuilder sqlNode(SqlNode sqlNode) {
            this.sqlNode = sqlNode;
            return this;
        }

        public CalciteParserContextBuilder lineSqlList(List<String> lineSqlList) {
            this.lineSqlList = lineSqlList;
            return this;
        }

        public CalciteParserContext build() {
            return new CalciteParserContext(this.sqlNode, this.lineSqlList);
        }

        @Override
        public String toString() {
            return "CalciteParserContext.CalciteParserContextBuilder(sqlNode=" + this.sqlNode + ", lineSqlList=" + this.lineSqlList + ")";
        }
    }
}
