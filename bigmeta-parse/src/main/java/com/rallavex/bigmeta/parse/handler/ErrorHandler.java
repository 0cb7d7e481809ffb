/*
 * Rewrites ANTLR syntax errors into AntlrParsingException messages a SQL user can read. A Builder
 * collects three lookups keyed by grammar rule index or token type, which the handler then only
 * reads. On an error it walks the rule contexts outward from the failing one. A named rule ends
 * the walk and alone becomes the expectation; otherwise each expected token type is listed under
 * its given name or the vocabulary's display name. Every path ends in a throw, so parsing stops at
 * the first error reported here.
 */
package com.rallavex.bigmeta.parse.handler;

import com.rallavex.bigmeta.parse.exception.AntlrParsingException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.IntervalSet;

/**
 * Parser error listener that turns a syntax error into an AntlrParsingException telling what was
 * expected in readable terms: while the failing rule (or an enclosing one) is a special rule its
 * name stands for everything it could start with (e.g. "&lt;expression&gt;"), special tokens show
 * under their given name, and ignored rules are looked through.
 */
public class ErrorHandler extends BaseErrorListener {

    private final Map<Integer, String> specialRules;

    private final Map<Integer, String> specialTokens;

    private final Set<Integer> ignoredRules;

    private ErrorHandler(Map<Integer, String> specialRules, Map<Integer, String> specialTokens, Set<Integer> ignoredRules) {
        this.specialRules = specialRules;
        this.specialTokens = specialTokens;
        this.ignoredRules = ignoredRules;
    }

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
                            String message, RecognitionException e) {
        // Lexer errors and reports without a RecognitionException keep ANTLR's own message, still
        // with the column made 1-based by the exception.
        if (e == null || !(recognizer instanceof Parser)) {
            throw new AntlrParsingException(message, e, line, charPositionInLine);
        }
        Parser parser = (Parser) recognizer;
        Set<String> expected = new TreeSet<>();
        RuleContext context = e.getCtx();
        String rule = null;
        // The first context outward that is not ignored and has a name wins. For a chain atom ->
        // expression -> selectItem with only expression named, the result is just "<expression>".
        // Ignored contexts are passed over, but the walk continues to their parents, and it stops
        // at the root, whose parent is null.
        while (context != null && rule == null) {
            int ruleIndex = context.getRuleIndex();
            if (!ignoredRules.contains(ruleIndex)) {
                rule = specialRules.get(ruleIndex);
            }
            context = context.parent;
        }
        if (rule != null) {
            expected.add(rule);
        } else {
            IntervalSet tokens = e.getExpectedTokens();
            if (tokens != null) {
                for (int type : tokens.toList()) {
                    // The TreeSet sorts the names and merges token types that map to the same
                    // name.
                    expected.add(specialTokens.getOrDefault(type, parser.getVocabulary().getDisplayName(type)));
                }
            }
        }
        Token token = offendingSymbol instanceof Token ? (Token) offendingSymbol : e.getOffendingToken();
        String input = token == null || token.getType() == Token.EOF ? "<EOF>" : "'" + token.getText() + "'";
        // An empty expectation keeps ANTLR's message; otherwise the text reads e.g. mismatched
        // input 'b'. Expecting: <expression>.
        String text = expected.isEmpty() ? message : "mismatched input " + input + ". Expecting: " + String.join(", ", expected);
        throw new AntlrParsingException(text, e, line, charPositionInLine);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Integer, String> specialRules = new HashMap<>();
        private final Map<Integer, String> specialTokens = new HashMap<>();
        private final Set<Integer> ignoredRules = new HashSet<>();

        public Builder specialRule(int ruleIndex, String name) {
            specialRules.put(ruleIndex, name);
            return this;
        }

        public Builder specialToken(int tokenType, String name) {
            specialTokens.put(tokenType, name);
            return this;
        }

        public Builder ignoredRule(int ruleIndex) {
            ignoredRules.add(ruleIndex);
            return this;
        }

        public ErrorHandler build() {
            return new ErrorHandler(specialRules, specialTokens, ignoredRules);
        }
    }
}
