/*
 * Splits a Presto script into statements: a terminator ';' outside strings, quoted names and comments. Token
 * types come from PrestoDelimiter.tokens, the numbers PrestoStatementSplitter tests.
 */
lexer grammar PrestoDelimiterLexer;

options { tokenVocab = PrestoDelimiter; }

@members {
    private java.util.Set<String> terminators = java.util.Collections.emptySet();

    public PrestoDelimiterLexer(CharStream input, java.util.Set<String> terminators) {
        this(input);
        this.terminators = terminators;
    }
}

/** a terminator only when the caller asked for it, plain text otherwise */
DELIMITER : ';' { if (!terminators.contains(getText())) { setType(OTHER); } };

STRING
    : '\'' ( ~'\'' | '\'\'' )* '\''
    | '"' ( ~'"' | '""' )* '"'
    | '`' ( ~'`' | '``' )* '`'
    ;

WS : [ \t\r\n\f]+ -> channel(HIDDEN);
SIMPLE_COMMENT : '--' ~[\r\n]* -> channel(HIDDEN);
BRACKETED_COMMENT : '/*' .*? '*/' -> channel(HIDDEN);

WORD : ~[;'"`\-/ \t\r\n\f]+;
OTHER : .;
