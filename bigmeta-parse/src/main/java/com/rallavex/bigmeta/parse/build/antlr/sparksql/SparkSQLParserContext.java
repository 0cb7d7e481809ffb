/*
 * Wraps the parsed SparkSQL statement together with its token stream and a TokenStreamRewriter
 * built over that same stream. Callers queue text replacements by the start and end tokens of a
 * NodePosition and then read back the rewritten SQL, while the parse tree and token stream
 * themselves stay unchanged.
 */
package com.rallavex.bigmeta.parse.build.antlr.sparksql;

import com.rallavex.bigmeta.base.antlr.sparksql.gen.SparkSQLParser;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.TokenStreamRewriter;

/**
 * 扩充原 {@link SparkSQLParser.SingleStatementContext} 功能：保存 TokenStream，可支持 sql 替换、修改。
 *
 */
public class SparkSQLParserContext extends BaseParserContext {
    private final SparkSQLParser.SingleStatementContext singleStatementContext;
    private final CommonTokenStream tokenStream;
    private final TokenStreamRewriter tokenStreamRewriter;

    public SparkSQLParserContext(SparkSQLParser.SingleStatementContext singleStatementContext,
                                 CommonTokenStream tokenStream) {
        this.singleStatementContext = singleStatementContext;
        this.tokenStream = tokenStream;
        // The rewriter has to be built over the token stream the parser used, so that the token
        // indexes held in a NodePosition address the same tokens.
        this.tokenStreamRewriter = new TokenStreamRewriter(tokenStream);
    }

    @Override
    public void replace(NodePosition nodePosition, String text) {
        // Only queues an edit in the rewriter's default program; nothing is applied until
        // getReplacedText is called.
        tokenStreamRewriter.replace(nodePosition.getStartToken(), nodePosition.getEndToken(), text);
    }

    @Override
    public String getReplacedText() {
        // Renders the whole token stream with every queued replacement applied, recomputed on each
        // call.
        return tokenStreamRewriter.getText();
    }

    public SparkSQLParser.SingleStatementContext getSingleStatementContext() {
        return singleStatementContext;
    }

    public CommonTokenStream getTokenStream() {
        return tokenStream;
    }

    public TokenStreamRewriter getTokenStreamRewriter() {
        return tokenStreamRewriter;
    }

}
