/*
 * Holds a parsed Hive statement list together with its token stream and a TokenStreamRewriter over
 * that stream. Callers can replace token ranges found during extraction and then read back the
 * rewritten SQL.
 */
package com.rallavex.bigmeta.parse.build.antlr.hive;

import com.rallavex.bigmeta.base.antlr.hive.gen.HiveParser;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.TokenStreamRewriter;

public class HiveParserContext extends BaseParserContext {
    private final HiveParser.StatementsContext statementsContext;
    private final CommonTokenStream tokenStream;
    private final TokenStreamRewriter tokenStreamRewriter;

    public HiveParserContext(HiveParser.StatementsContext statementsContext, CommonTokenStream tokenStream) {
        this.statementsContext = statementsContext;
        this.tokenStream = tokenStream;
        // The rewriter stores edits as instructions over the same stream; the underlying tokens
        // are never changed.
        this.tokenStreamRewriter = new TokenStreamRewriter(tokenStream);
    }

    @Override
    public void replace(NodePosition nodePosition, String name) {
        // Replaces the tokens from start to end, inclusive, with the given text.
        tokenStreamRewriter.replace(nodePosition.getStartToken(), nodePosition.getEndToken(), name);
    }

    @Override
    public String getReplacedText() {
        // Renders the whole stream with every recorded replacement applied; the token stream's own
        // text stays the original SQL.
        return tokenStreamRewriter.getText();
    }

    public HiveParser.StatementsContext getStatementsContext() {
        return statementsContext;
    }

    public CommonTokenStream getTokenStream() {
        return tokenStream;
    }

    public TokenStreamRewriter getTokenStreamRewriter() {
        return tokenStreamRewriter;
    }
}
