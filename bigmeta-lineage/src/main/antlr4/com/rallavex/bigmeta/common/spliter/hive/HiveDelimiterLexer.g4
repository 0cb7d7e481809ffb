/*
 * Splits a Hive script into statements: a terminator ';' outside strings, quoted names and comments. Token
 * types come from HiveDelimiter.tokens, the numbers HiveStatementSplitter tests.
 */
lexer grammar HiveDelimiterLexer;

options { tokenVocab = HiveDelimiter; }

@members {
    private java.util.Set<String> terminators = java.util.Collections.emptySet();

    public HiveDelimiterLexer(CharStream input, java.util.Set<String> terminators) {
        this(input);
        this.terminators = terminators;
    }
}

/** a terminator only when the caller asked for it, plain text otherwise */
DELIMITER : ';' { if (!terminators.contains(getText())) { setType(OTHER); } };

STRING
    : '\'' ( ~['\\] | '\\' . )* '\''
    | '"' ( ~["\\] | '\\' . )* '"'
    | '`' ( ~'`' | '``' )* '`'
    ;

WS : [ \t\r\n\f]+ -> channel(HIDDEN);
LINE_COMMENT : '--' ~[\r\n]* -> channel(HIDDEN);
BLOCK_COMMENT : '/*' .*? '*/' -> channel(HIDDEN);

WORD : ~[;'"`\-/ \t\r\n\f]+;
OTHER : .;
