/*
 * Makes the first ANTLR syntax error fatal. The hooks the default strategy uses to report an
 * error, to resynchronise after one, or to repair a single missing or extra token all throw
 * ParseCancellationException. The generated parser therefore unwinds at once instead of consuming
 * or inventing tokens. The message comes from describe, and the RecognitionException, when there
 * is one, is kept as the cause.
 */
package com.rallavex.bigmeta.parse.exception;

import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.FailedPredicateException;
import org.antlr.v4.runtime.InputMismatchException;
import org.antlr.v4.runtime.NoViableAltException;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Error strategy of the ANTLR parsers: no recovery, the first syntax error ends the parse with a
 * ParseCancellationException whose message tells the line, column and offending input.
 */
public class AntlrErrorStrategy extends DefaultErrorStrategy {

    @Override
    public void reportError(Parser recognizer, RecognitionException e) {
        throw new ParseCancellationException(describe(recognizer, e), e);
    }

    @Override
    public void recover(Parser recognizer, RecognitionException e) {
        throw new ParseCancellationException(describe(recognizer, e), e);
    }

    @Override
    public Token recoverInline(Parser recognizer) throws RecognitionException {
        // recoverInline receives no exception, so one is built from the parser's current token and
        // rule context to feed describe.
        InputMismatchException e = new InputMismatchException(recognizer);
        throw new ParseCancellationException(describe(recognizer, e), e);
    }

    /**
     * Bails out where the default strategy would resynchronise.
     */
    @Override
    public void sync(Parser recognizer) {
    }

    private String describe(Parser recognizer, RecognitionException e) {
        // Some exceptions carry no offending token; the parser's current token then supplies the
        // position.
        Token token = e.getOffendingToken() != null ? e.getOffendingToken() : recognizer.getCurrentToken();
        String position = "line " + token.getLine() + ":" + token.getCharPositionInLine() + " ";
        if (e instanceof NoViableAltException) {
            NoViableAltException nvae = (NoViableAltException) e;
            TokenStream tokens = recognizer.getInputStream();
            // Shows the whole span the failing decision examined, from its start token to the
            // offending one, e.g. 'SELECT a b'; a decision that began at end of input shows <EOF>.
            String input = nvae.getStartToken().getType() == Token.EOF ? "<EOF>"
                    : tokens.getText(nvae.getStartToken(), nvae.getOffendingToken());
            return position + "no viable alternative at input " + escapeWSAndQuote(input);
        }
        if (e instanceof FailedPredicateException) {
            return position + "rule " + recognizer.getRuleNames()[recognizer.getContext().getRuleIndex()] + " " + e.getMessage();
        }
        return position + "mismatched input " + getTokenErrorDisplay(token) + " expecting "
                + e.getExpectedTokens().toString(recognizer.getVocabulary());
    }
}
