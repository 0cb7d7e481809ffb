/*
 * Splits a PostgreSQL script into statements: a terminator ';' outside strings (E'...' and $tag$...$tag$
 * included), quoted names and (nested) comments. Token types come from PgDelimiter.tokens, the numbers
 * PgStatementSplitter tests.
 */
lexer grammar PgDelimiterLexer;

options { tokenVocab = PgDelimiter; }

tokens { UNTERMINATED_BLOCK_COMMENT }

@members {
    private java.util.Set<String> terminators = java.util.Collections.emptySet();

    public PgDelimiterLexer(CharStream input, java.util.Set<String> terminators) {
        this(input);
        this.terminators = terminators;
    }

    /** Consumes a dollar-quoted body up to the closing tag (or the end of the input). */
    private void dollarBody() {
        String tag = getText();
        while (_input.LA(1) != CharStream.EOF) {
            _input.consume();
            int end = _input.index() - 1;
            if (end - _tokenStartCharIndex + 1 >= 2 * tag.length()
                && tag.equals(_input.getText(org.antlr.v4.runtime.misc.Interval.of(end - tag.length() + 1, end)))) {
                return;
            }
        }
    }

    /** Consumes a block comment body, nested comments included; one left open at the end of the input is unterminated. */
    private void blockCommentBody() {
        setChannel(HIDDEN);
        int depth = 1;
        while (_input.LA(1) != CharStream.EOF) {
            int c = _input.LA(1);
            _input.consume();
            if (c == '*' && _input.LA(1) == '/') {
                _input.consume();
                if (--depth == 0) {
                    return;
                }
            } else if (c == '/' && _input.LA(1) == '*') {
                _input.consume();
                depth++;
            }
        }
        setType(UNTERMINATED_BLOCK_COMMENT);
    }
}

/** a terminator only when the caller asked for it, plain text otherwise */
DELIMITER : ';' { if (!terminators.contains(getText())) { setType(OTHER); } };

STRING
    : '\'' ( ~'\'' | '\'\'' )* '\''
    | [eE] '\'' ( ~['\\] | '\\' . | '\'\'' )* '\''
    | '"' ( ~'"' | '""' )* '"'
    ;

DOLLAR_STRING : '$' ( [a-zA-Z_\u0080-\uFFFF] [a-zA-Z_0-9\u0080-\uFFFF]* )? '$' { dollarBody(); };

WS : [ \t\r\n\f]+ -> channel(HIDDEN);
LINE_COMMENT : '--' ~[\r\n]* -> channel(HIDDEN);
BLOCK_COMMENT : '/*' { blockCommentBody(); };

WORD : ~[;'"\-/$ \t\r\n\f] ~[;'"\-/ \t\r\n\f]*;
OTHER : .;
