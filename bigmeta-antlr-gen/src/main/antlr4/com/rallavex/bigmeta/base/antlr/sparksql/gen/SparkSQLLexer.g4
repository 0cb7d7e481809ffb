/*
 * Spark SQL lexer: the tokens of the statements bigmeta reads for lineage (queries, INSERT, CREATE TABLE [AS
 * SELECT | LIKE], CREATE VIEW, USE). Keywords match in any case.
 */
lexer grammar SparkSQLLexer;

options { caseInsensitive = true; }

SEMICOLON : ';';

ALL : 'ALL';
AND : 'AND';
ANTI : 'ANTI';
AS : 'AS';
ASC : 'ASC';
BETWEEN : 'BETWEEN';
BUCKETS : 'BUCKETS';
BY : 'BY';
CASE : 'CASE';
CAST : 'CAST';
CLUSTER : 'CLUSTER';
CLUSTERED : 'CLUSTERED';
COMMENT : 'COMMENT';
CREATE : 'CREATE';
CROSS : 'CROSS';
CUBE : 'CUBE';
CURRENT : 'CURRENT';
DATABASE : 'DATABASE';
DESC : 'DESC';
DISTINCT : 'DISTINCT';
DISTRIBUTE : 'DISTRIBUTE';
DIV : 'DIV';
ELSE : 'ELSE';
END : 'END';
EXCEPT : 'EXCEPT';
EXISTS : 'EXISTS';
EXTERNAL : 'EXTERNAL';
FALSE : 'FALSE';
FIRST : 'FIRST';
FOLLOWING : 'FOLLOWING';
FORMAT : 'FORMAT';
FROM : 'FROM';
FULL : 'FULL';
GLOBAL : 'GLOBAL';
GROUP : 'GROUP';
HAVING : 'HAVING';
IF : 'IF';
IN : 'IN';
INNER : 'INNER';
INSERT : 'INSERT';
INTERSECT : 'INTERSECT';
INTO : 'INTO';
IS : 'IS';
JOIN : 'JOIN';
LAST : 'LAST';
LATERAL : 'LATERAL';
LEFT : 'LEFT';
LIKE : 'LIKE';
LIMIT : 'LIMIT';
LOCATION : 'LOCATION';
MATERIALIZED : 'MATERIALIZED';
NAMESPACE : 'NAMESPACE';
NOT : 'NOT' | '!';
NULL : 'NULL';
NULLS : 'NULLS';
ON : 'ON';
OPTIONS : 'OPTIONS';
OR : 'OR';
ORDER : 'ORDER';
OUTER : 'OUTER';
OVER : 'OVER';
OVERWRITE : 'OVERWRITE';
PARTITION : 'PARTITION';
PARTITIONED : 'PARTITIONED';
PRECEDING : 'PRECEDING';
RANGE : 'RANGE';
REPLACE : 'REPLACE';
RIGHT : 'RIGHT';
RLIKE : 'RLIKE' | 'REGEXP';
ROLLUP : 'ROLLUP';
ROW : 'ROW';
ROWS : 'ROWS';
SCHEMA : 'SCHEMA';
SELECT : 'SELECT';
SEMI : 'SEMI';
SORT : 'SORT';
STORED : 'STORED';
TABLE : 'TABLE';
TBLPROPERTIES : 'TBLPROPERTIES';
TEMPORARY : 'TEMPORARY' | 'TEMP';
THEN : 'THEN';
TRUE : 'TRUE';
UNBOUNDED : 'UNBOUNDED';
UNION : 'UNION';
USE : 'USE';
USING : 'USING';
VALUES : 'VALUES';
VIEW : 'VIEW';
WHEN : 'WHEN';
WHERE : 'WHERE';
WITH : 'WITH';
ADD : 'ADD';
ALTER : 'ALTER';
ANALYZE : 'ANALYZE';
DROP : 'DROP';
MSCK : 'MSCK';
PURGE : 'PURGE';
SET : 'SET';
TRUNCATE : 'TRUNCATE';

DOT : '.';
COLON : ':';
COMMA : ',';
LEFT_PAREN : '(';
RIGHT_PAREN : ')';
LEFT_BRACKET : '[';
RIGHT_BRACKET : ']';
EQ : '=' | '==';
NSEQ : '<=>';
NEQ : '<>';
NEQJ : '!=';
LT : '<';
LTE : '<=';
GT : '>';
GTE : '>=';
PLUS : '+';
MINUS : '-';
ASTERISK : '*';
SLASH : '/';
PERCENT : '%';
TILDE : '~';
AMPERSAND : '&';
PIPE : '|';
CONCAT_PIPE : '||';
HAT : '^';

STRING
    : ( '\'' ( ~['\\] | '\\' . )* '\''
      | '"' ( ~["\\] | '\\' . )* '"'
      )+
    ;

NUMBER
    : DIGIT+ ( '.' DIGIT* )? EXPONENT? [LSYD]?
    | '.' DIGIT+ EXPONENT? [LSYD]?
    | DIGIT+ 'BD'
    ;

IDENTIFIER
    : ( LETTER | DIGIT | '_' )+
    ;

BACKQUOTED_IDENTIFIER
    : '`' ( ~'`' | '``' )* '`'
    ;

/** ${var} placeholders of scheduled scripts lex as identifiers, so a statement with them still parses */
VARIABLE_REFERENCE : '$' '{' ~[}]* '}' ;

WS : [ \t\r\n\u000C]+ -> channel(HIDDEN);
SIMPLE_COMMENT : '--' ~[\r\n]* -> channel(HIDDEN);
BRACKETED_COMMENT : '/*' .*? '*/' -> channel(HIDDEN);

fragment DIGIT : [0-9];
fragment LETTER : [a-z\u0080-\uFFFF];
fragment EXPONENT : 'E' [+-]? DIGIT+;
