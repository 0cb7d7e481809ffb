/*
 * Hive SQL lexer: the tokens of the statements bigmeta reads for lineage (queries, inserts, multi-inserts,
 * CREATE TABLE / VIEW / MATERIALIZED VIEW, USE). Keywords match in any case.
 */
lexer grammar HiveLexer;

options { caseInsensitive = true; }

KW_ALL : 'ALL';
KW_AND : 'AND';
KW_AS : 'AS';
KW_ASC : 'ASC';
KW_BETWEEN : 'BETWEEN';
KW_BUCKETS : 'BUCKETS';
KW_BY : 'BY';
KW_CASE : 'CASE';
KW_CAST : 'CAST';
KW_CLUSTER : 'CLUSTER';
KW_CLUSTERED : 'CLUSTERED';
KW_COMMENT : 'COMMENT';
KW_CREATE : 'CREATE';
KW_CROSS : 'CROSS';
KW_CUBE : 'CUBE';
KW_CURRENT : 'CURRENT';
KW_DATABASE : 'DATABASE';
KW_DESC : 'DESC';
KW_DIRECTORY : 'DIRECTORY';
KW_DISTINCT : 'DISTINCT';
KW_DISTRIBUTE : 'DISTRIBUTE';
KW_DIV : 'DIV';
KW_ELSE : 'ELSE';
KW_END : 'END';
KW_EXISTS : 'EXISTS';
KW_EXTERNAL : 'EXTERNAL';
KW_FALSE : 'FALSE';
KW_FIRST : 'FIRST';
KW_FOLLOWING : 'FOLLOWING';
KW_FORMAT : 'FORMAT';
KW_FROM : 'FROM';
KW_FULL : 'FULL';
KW_GROUP : 'GROUP';
KW_HAVING : 'HAVING';
KW_IF : 'IF';
KW_IN : 'IN';
KW_INNER : 'INNER';
KW_INSERT : 'INSERT';
KW_INTO : 'INTO';
KW_IS : 'IS';
KW_JOIN : 'JOIN';
KW_LAST : 'LAST';
KW_LATERAL : 'LATERAL';
KW_LEFT : 'LEFT';
KW_LIKE : 'LIKE';
KW_LIMIT : 'LIMIT';
KW_LOCAL : 'LOCAL';
KW_LOCATION : 'LOCATION';
KW_MATERIALIZED : 'MATERIALIZED';
KW_NOT : 'NOT' | '!';
KW_NULL : 'NULL';
KW_NULLS : 'NULLS';
KW_OFFSET : 'OFFSET';
KW_ON : 'ON';
KW_OR : 'OR';
KW_ORDER : 'ORDER';
KW_OUTER : 'OUTER';
KW_OVER : 'OVER';
KW_OVERWRITE : 'OVERWRITE';
KW_PARTITION : 'PARTITION';
KW_PARTITIONED : 'PARTITIONED';
KW_PRECEDING : 'PRECEDING';
KW_RANGE : 'RANGE';
KW_REGEXP : 'REGEXP';
KW_REPLACE : 'REPLACE';
KW_RIGHT : 'RIGHT';
KW_RLIKE : 'RLIKE';
KW_ROLLUP : 'ROLLUP';
KW_ROW : 'ROW';
KW_ROWS : 'ROWS';
KW_SCHEMA : 'SCHEMA';
KW_SELECT : 'SELECT';
KW_SEMI : 'SEMI';
KW_SORT : 'SORT';
KW_STORED : 'STORED';
KW_TABLE : 'TABLE';
KW_TBLPROPERTIES : 'TBLPROPERTIES';
KW_TEMPORARY : 'TEMPORARY';
KW_THEN : 'THEN';
KW_TRUE : 'TRUE';
KW_UNBOUNDED : 'UNBOUNDED';
KW_UNION : 'UNION';
KW_USE : 'USE';
KW_USING : 'USING';
KW_VALUES : 'VALUES';
KW_VIEW : 'VIEW';
KW_WHEN : 'WHEN';
KW_WHERE : 'WHERE';
KW_WITH : 'WITH';
KW_ADD : 'ADD';
KW_ALTER : 'ALTER';
KW_ANALYZE : 'ANALYZE';
KW_DROP : 'DROP';
KW_MSCK : 'MSCK';
KW_PURGE : 'PURGE';
KW_SET : 'SET';
KW_TRUNCATE : 'TRUNCATE';

DOT : '.';
COLON : ':';
COMMA : ',';
SEMICOLON : ';';
LPAREN : '(';
RPAREN : ')';
LSQUARE : '[';
RSQUARE : ']';
EQUAL : '=' | '==';
EQUAL_NS : '<=>';
NOTEQUAL : '<>' | '!=';
LESSTHANOREQUALTO : '<=';
LESSTHAN : '<';
GREATERTHANOREQUALTO : '>=';
GREATERTHAN : '>';
DIVIDE : '/';
PLUS : '+';
MINUS : '-';
STAR : '*';
MOD : '%';
AMPERSAND : '&';
TILDE : '~';
BITWISEOR : '|';
CONCATENATE : '||';
BITWISEXOR : '^';

StringLiteral
    : ( '\'' ( ~['\\] | '\\' . )* '\''
      | '"' ( ~["\\] | '\\' . )* '"'
      )+
    ;

Number
    : DIGIT+ ( '.' DIGIT* )? EXPONENT? [LSYD]?
    | '.' DIGIT+ EXPONENT? [LSYD]?
    | DIGIT+ [LSY]
    ;

Identifier
    : ( LETTER | DIGIT | '_' )+
    | '`' ( ~'`' | '``' )* '`'
    ;

/** ${var} placeholders of scheduled scripts lex as identifiers too, so a statement with them still parses */
VariableReference : '$' '{' ~[}]* '}' ;

WS : [ \t\r\n\u000C]+ -> channel(HIDDEN);
LINE_COMMENT : '--' ~[\r\n]* -> channel(HIDDEN);
BLOCK_COMMENT : '/*' .*? '*/' -> channel(HIDDEN);

fragment DIGIT : [0-9];
fragment LETTER : [a-z\u0080-\uFFFF];
fragment EXPONENT : 'E' [+-]? DIGIT+;
