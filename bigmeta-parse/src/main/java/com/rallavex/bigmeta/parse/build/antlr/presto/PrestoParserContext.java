/*
 * Holds the parse tree and token stream of one Presto statement, plus a TokenStreamRewriter built
 * over that same stream. Callers queue text replacements by node position, then read back the
 * rewritten SQL.
 */
package com.rallavex.bigmeta.parse.build.antlr.presto;

import com.rallavex.bigmeta.base.antlr.presto.gen.PrestoParser;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.TokenStreamRewriter;

public class PrestoParserContext extends BaseParserContext {
    private final PrestoParser.SingleStatementContext singleStatementContext;
    private final CommonTokenStream tokenStream;
    private final TokenStreamRewriter tokenStreamRewriter;

    public PrestoParserContext(PrestoParser.SingleStatementContext singleStatementContext, CommonTokenStream tokenStream) {
        this.singleStatementContext = singleStatementContext;
        this.tokenStream = tokenStream;
        this.tokenStreamRewriter = new TokenStreamRewriter(tokenStream);
    }

    @Override
    public void replace(NodePosition nodePosition, String text) {
        // Replaces the tokens from the start token through the end token, inclusive. The edit is
        // only queued in the rewriter, and the token stream itself stays unchanged.
        tokenStreamRewriter.replace(nodePosition.getStartToken(), nodePosition.getEndToken(), text);
    }

    @Override
    public String getReplacedText() {
        // Renders the whole token stream with every replacement queued so far applied.
        return tokenStreamRewriter.getText();
    }

    public PrestoParser.SingleStatementContext getSingleStatementContext() {
        return singleStatementContext;
    }

    public CommonTokenStream getTokenStream() {
        return tokenStream;
    }

    public TokenStreamRewriter getTokenStreamRewriter() {
        return tokenStreamRewriter;
    }
}
