/*
 * Splits a Spark SQL script into statements: a terminator ';' outside strings, quoted names and (nested)
 * comments. Token types come from SparkDelimiter.tokens, the numbers SparkStatementSplitter tests.
 */
lexer grammar SparkDelimiterLexer;

options { tokenVocab = SparkDelimiter; }

@members {
    private java.util.Set<String> terminators = java.util.Collections.emptySet();

    public SparkDelimiterLexer(CharStream input, java.util.Set<String> terminators) {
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
SIMPLE_COMMENT : '--' ~[\r\n]* -> channel(HIDDEN);
BRACKETED_COMMENT : '/*' ( BRACKETED_COMMENT | . )*? '*/' -> channel(HIDDEN);

WORD : ~[;'"`\-/ \t\r\n\f]+;
OTHER : .;
