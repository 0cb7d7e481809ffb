/*
 * Keeps the parse tree root and token stream of one PostgreSQL parse, and lets callers rewrite
 * spans of the original SQL through a TokenStreamRewriter built over that same stream.
 */
package com.rallavex.bigmeta.parse.build.antlr.postgresql;

import com.rallavex.bigmeta.base.antlr.postgresql.gen.PostgreSQLParser;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.TokenStreamRewriter;

/**
 * parser 分析上下文，标记需要保存的状态
 *
 */
public class PostgreSQLParserContext extends BaseParserContext {

    private final PostgreSQLParser.RootContext rootContext;

    private final CommonTokenStream tokenStream;

    private final TokenStreamRewriter tokenStreamRewriter;

    @Override
    public void replace(NodePosition nodePosition, String text) {
        // The edit is only recorded in the rewriter and the token stream stays unchanged. It shows
        // up in getReplacedText, which renders the original tokens with all recorded edits
        // applied; the node's start and end tokens must belong to this stream.
        this.tokenStreamRewriter.replace(nodePosition.getStartToken(), nodePosition.getEndToken(), text);
    }

    @Override
    public String getReplacedText() {
        return this.tokenStreamRewriter.getText();
    }

    public PostgreSQLParserContext(PostgreSQLParser.RootContext rootContext, CommonTokenStream tokenStream) {
        this.rootContext = rootContext;
        this.tokenStream = tokenStream;
        this.tokenStreamRewriter = new TokenStreamRewriter(tokenStream);
    }

    public PostgreSQLParser.RootContext getRootContext() {
        return rootContext;
    }

    public CommonTokenStream getTokenStream() {
        return tokenStream;
    }

    public TokenStreamRewriter getTokenStreamRewriter() {
        return tokenStreamRewriter;
    }

}
