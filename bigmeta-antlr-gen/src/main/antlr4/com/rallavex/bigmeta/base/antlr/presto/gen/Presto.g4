/*
 * Presto / Trino SQL: the statements and expressions that the lineage parser reads
 * (PrestoSqlStatementParser, PrestoAntlrNodeListener, PrestoAntlrNodeVisitor).
 * Keywords match in any case; identifiers keep the case they are written in.
 */
grammar Presto;

options { caseInsensitive = true; }

singleStatement
    : statement EOF
    ;

statement
    : query                                                                   #statementDefault
    | USE schema=identifier ('.' identifier)?                                 #use
    | CREATE TABLE (IF NOT EXISTS)? qualifiedName columnAliases?
        (COMMENT string)? (WITH properties)? AS (query | '(' query ')')
        (WITH NO? DATA)?                                                      #createTableAsSelect
    | CREATE TABLE (IF NOT EXISTS)? qualifiedName
        '(' tableElement (',' tableElement)* ')'
        (COMMENT string)? (WITH properties)?                                  #createTable
    | INSERT (INTO | OVERWRITE) TABLE? qualifiedName columnAliases? query     #insertInto
    | CREATE (OR REPLACE)? VIEW qualifiedName
        (SECURITY (DEFINER | INVOKER))? AS query                              #createView
    | CREATE (OR REPLACE)? MATERIALIZED VIEW (IF NOT EXISTS)? qualifiedName
        (COMMENT string)? (WITH properties)? AS query                         #createMaterializedView
    | DROP (TABLE | VIEW | MATERIALIZED VIEW) (IF EXISTS)? qualifiedName      #drop
    ;

tableElement
    : identifier type (NOT NULL)? (COMMENT string)? (WITH properties)?        #columnDefinition
    | LIKE qualifiedName ((INCLUDING | EXCLUDING) PROPERTIES)?                #likeClause
    ;

properties
    : '(' property (',' property)* ')'
    ;

property
    : identifier EQ expression
    ;

query
    : with? queryNoWith
    ;

with
    : WITH RECURSIVE? namedQuery (',' namedQuery)*
    ;

namedQuery
    : name=identifier columnAliases? AS '(' query ')'
    ;

queryNoWith
    : queryTerm (ORDER BY sortItem (',' sortItem)*)?
      (OFFSET offset=INTEGER_VALUE (ROW | ROWS)?)?
      (LIMIT limit=(INTEGER_VALUE | ALL) | FETCH FIRST INTEGER_VALUE (ROW | ROWS) ONLY)?
    ;

queryTerm
    : queryPrimary                                                            #queryTermDefault
    | left=queryTerm operator=INTERSECT setQuantifier? right=queryTerm        #setOperation
    | left=queryTerm operator=(UNION | EXCEPT) setQuantifier? right=queryTerm #setOperation
    ;

queryPrimary
    : querySpecification                                                      #queryPrimaryDefault
    | '(' queryNoWith ')'                                                     #subquery
    ;

sortItem
    : expression ordering=(ASC | DESC)? (NULLS (FIRST | LAST))?
    ;

querySpecification
    : SELECT setQuantifier? selectItem (',' selectItem)*
      (FROM relation (',' relation)*)?
      (WHERE where=booleanExpression)?
      (GROUP BY groupBy)?
      (HAVING having=booleanExpression)?
    ;

groupBy
    : setQuantifier? groupingElement (',' groupingElement)*
    ;

groupingElement
    : expression                                                              #singleGroupingSet
    | (ROLLUP | CUBE) '(' (expression (',' expression)*)? ')'                 #rollup
    | GROUPING SETS '(' groupingSet (',' groupingSet)* ')'                    #multipleGroupingSets
    ;

groupingSet
    : '(' (expression (',' expression)*)? ')'
    | expression
    ;

setQuantifier
    : DISTINCT
    | ALL
    ;

selectItem
    : expression (AS? identifier)?                                            #selectSingle
    | qualifiedName '.' ASTERISK                                              #selectAll
    | ASTERISK                                                                #selectAll
    ;

relation
    : left=relation CROSS JOIN right=aliasedRelation                          #joinRelation
    | left=relation joinType JOIN right=aliasedRelation joinCriteria          #joinRelation
    | left=relation NATURAL joinType JOIN right=aliasedRelation               #joinRelation
    | aliasedRelation                                                         #relationDefault
    ;

joinType
    : INNER?
    | LEFT OUTER?
    | RIGHT OUTER?
    | FULL OUTER?
    ;

joinCriteria
    : ON booleanExpression
    | USING '(' identifier (',' identifier)* ')'
    ;

aliasedRelation
    : relationPrimary (AS? identifier columnAliases?)?
    ;

columnAliases
    : '(' identifier (',' identifier)* ')'
    ;

relationPrimary
    : qualifiedName                                                           #tableName
    | '(' query ')'                                                           #subqueryRelation
    | UNNEST '(' expression (',' expression)* ')' (WITH ORDINALITY)?          #unnest
    | LATERAL '(' query ')'                                                   #lateral
    | '(' relation ')'                                                        #parenthesizedRelation
    ;

expression
    : booleanExpression
    ;

booleanExpression
    : valueExpression predicate?                                              #predicated
    | NOT booleanExpression                                                   #logicalNot
    | left=booleanExpression operator=AND right=booleanExpression             #logicalBinary
    | left=booleanExpression operator=OR right=booleanExpression              #logicalBinary
    ;

predicate
    : comparisonOperator right=valueExpression                                #comparison
    | comparisonOperator comparisonQuantifier '(' query ')'                   #quantifiedComparison
    | NOT? BETWEEN lower=valueExpression AND upper=valueExpression            #between
    | NOT? IN '(' expression (',' expression)* ')'                            #inList
    | NOT? IN '(' query ')'                                                   #inSubquery
    | NOT? LIKE pattern=valueExpression (ESCAPE escape=valueExpression)?      #like
    | IS NOT? NULL                                                            #nullPredicate
    | IS NOT? DISTINCT FROM right=valueExpression                             #distinctFrom
    ;

valueExpression
    : primaryExpression                                                       #valueExpressionDefault
    | valueExpression AT TIME ZONE string                                     #atTimeZone
    | operator=(MINUS | PLUS) valueExpression                                 #arithmeticUnary
    | left=valueExpression operator=(ASTERISK | SLASH | PERCENT) right=valueExpression #arithmeticBinary
    | left=valueExpression operator=(PLUS | MINUS) right=valueExpression      #arithmeticBinary
    | left=valueExpression CONCAT right=valueExpression                       #concatenation
    ;

primaryExpression
    : NULL                                                                    #nullLiteral
    | INTERVAL sign=(PLUS | MINUS)? string from=identifier (TO to=identifier)? #intervalLiteral
    | identifier string                                                       #typeConstructor
    | number                                                                  #numericLiteral
    | booleanValue                                                            #booleanLiteral
    | string                                                                  #stringLiteral
    | POSITION '(' valueExpression IN valueExpression ')'                     #position
    | '(' expression (',' expression)+ ')'                                    #rowConstructor
    | ROW '(' expression (',' expression)* ')'                                #rowConstructor
    | qualifiedName '(' ASTERISK ')' filter? over?                            #functionCall
    | qualifiedName '(' (setQuantifier? expression (',' expression)*)?
        (ORDER BY sortItem (',' sortItem)*)? ')' filter? over?                #functionCall
    | identifier '->' expression                                              #lambda
    | '(' (identifier (',' identifier)*)? ')' '->' expression                 #lambda
    | '(' query ')'                                                           #subqueryExpression
    | EXISTS '(' query ')'                                                    #exists
    | CASE operand=expression whenClause+ (ELSE elseExpression=expression)? END #simpleCase
    | CASE whenClause+ (ELSE elseExpression=expression)? END                  #searchedCase
    | (CAST | TRY_CAST) '(' expression AS type ')'                            #cast
    | ARRAY '[' (expression (',' expression)*)? ']'                           #arrayConstructor
    | value=primaryExpression '[' index=valueExpression ']'                   #subscript
    | identifier                                                              #columnReference
    | base=primaryExpression '.' fieldName=identifier                         #dereference
    | name=(CURRENT_DATE | CURRENT_TIME | CURRENT_TIMESTAMP | LOCALTIME | LOCALTIMESTAMP)
        ('(' precision=INTEGER_VALUE ')')?                                    #specialDateTimeFunction
    | EXTRACT '(' identifier FROM valueExpression ')'                         #extract
    | '(' expression ')'                                                      #parenthesizedExpression
    ;

comparisonOperator
    : EQ | NEQ | LT | LTE | GT | GTE
    ;

comparisonQuantifier
    : ALL | SOME | ANY
    ;

booleanValue
    : TRUE | FALSE
    ;

string
    : STRING
    ;

type
    : ARRAY '<' type '>'
    | MAP '<' type ',' type '>'
    | ROW '(' identifier type (',' identifier type)* ')'
    | identifier identifier* ('(' typeParameter (',' typeParameter)* ')')?
    | type ARRAY
    ;

typeParameter
    : INTEGER_VALUE
    | type
    ;

whenClause
    : WHEN condition=expression THEN result=expression
    ;

filter
    : FILTER '(' WHERE booleanExpression ')'
    ;

over
    : OVER '('
        (PARTITION BY partition+=expression (',' partition+=expression)*)?
        (ORDER BY sortItem (',' sortItem)*)?
        windowFrame?
      ')'
    ;

windowFrame
    : frameType=(RANGE | ROWS | GROUPS) (start=frameBound | BETWEEN start=frameBound AND end=frameBound)
    ;

frameBound
    : UNBOUNDED boundType=(PRECEDING | FOLLOWING)
    | CURRENT ROW
    | expression boundType=(PRECEDING | FOLLOWING)
    ;

qualifiedName
    : identifier ('.' identifier)*
    ;

identifier
    : IDENTIFIER
    | QUOTED_IDENTIFIER
    | BACKQUOTED_IDENTIFIER
    | DIGIT_IDENTIFIER
    | nonReserved
    ;

number
    : DECIMAL_VALUE
    | DOUBLE_VALUE
    | INTEGER_VALUE
    ;

// keywords that may also name a table, column, alias or type
nonReserved
    : ANY | ARRAY | ASC | AT | BERNOULLI | COMMENT | CURRENT | DATA | DATE | DAY | DEFINER | DESC
    | EXCLUDING | FETCH | FILTER | FIRST | FOLLOWING | GROUPING | GROUPS | HOUR | IF | INCLUDING
    | INTERVAL | INVOKER | LAST | LATERAL | MAP | MATERIALIZED | MINUTE | MONTH | NO | NULLS
    | OFFSET | ONLY | ORDINALITY | OVER | OVERWRITE | PARTITION | POSITION | PRECEDING | PROPERTIES
    | RANGE | RECURSIVE | REPLACE | ROW | ROWS | SECOND | SECURITY | SETS | SOME | TIME
    | TIMESTAMP | TRY_CAST | UNBOUNDED | USE | VIEW | YEAR | ZONE
    ;

ALL: 'ALL';
AND: 'AND';
ANY: 'ANY';
ARRAY: 'ARRAY';
AS: 'AS';
ASC: 'ASC';
AT: 'AT';
BERNOULLI: 'BERNOULLI';
BETWEEN: 'BETWEEN';
BY: 'BY';
CASE: 'CASE';
CAST: 'CAST';
COMMENT: 'COMMENT';
CREATE: 'CREATE';
CROSS: 'CROSS';
CUBE: 'CUBE';
CURRENT: 'CURRENT';
CURRENT_DATE: 'CURRENT_DATE';
CURRENT_TIME: 'CURRENT_TIME';
CURRENT_TIMESTAMP: 'CURRENT_TIMESTAMP';
DATA: 'DATA';
DATE: 'DATE';
DAY: 'DAY';
DEFINER: 'DEFINER';
DESC: 'DESC';
DISTINCT: 'DISTINCT';
DROP: 'DROP';
ELSE: 'ELSE';
END: 'END';
ESCAPE: 'ESCAPE';
EXCEPT: 'EXCEPT';
EXCLUDING: 'EXCLUDING';
EXISTS: 'EXISTS';
EXTRACT: 'EXTRACT';
FALSE: 'FALSE';
FETCH: 'FETCH';
FILTER: 'FILTER';
FIRST: 'FIRST';
FOLLOWING: 'FOLLOWING';
FROM: 'FROM';
FULL: 'FULL';
GROUP: 'GROUP';
GROUPING: 'GROUPING';
GROUPS: 'GROUPS';
HAVING: 'HAVING';
HOUR: 'HOUR';
IF: 'IF';
IN: 'IN';
INCLUDING: 'INCLUDING';
INNER: 'INNER';
INSERT: 'INSERT';
INTERSECT: 'INTERSECT';
INTERVAL: 'INTERVAL';
INTO: 'INTO';
INVOKER: 'INVOKER';
IS: 'IS';
JOIN: 'JOIN';
LAST: 'LAST';
LATERAL: 'LATERAL';
LEFT: 'LEFT';
LIKE: 'LIKE';
LIMIT: 'LIMIT';
LOCALTIME: 'LOCALTIME';
LOCALTIMESTAMP: 'LOCALTIMESTAMP';
MAP: 'MAP';
MATERIALIZED: 'MATERIALIZED';
MINUTE: 'MINUTE';
MONTH: 'MONTH';
NATURAL: 'NATURAL';
NO: 'NO';
NOT: 'NOT';
NULL: 'NULL';
NULLS: 'NULLS';
OFFSET: 'OFFSET';
ON: 'ON';
ONLY: 'ONLY';
OR: 'OR';
ORDER: 'ORDER';
ORDINALITY: 'ORDINALITY';
OUTER: 'OUTER';
OVER: 'OVER';
OVERWRITE: 'OVERWRITE';
PARTITION: 'PARTITION';
POSITION: 'POSITION';
PRECEDING: 'PRECEDING';
PROPERTIES: 'PROPERTIES';
RANGE: 'RANGE';
RECURSIVE: 'RECURSIVE';
REPLACE: 'REPLACE';
RIGHT: 'RIGHT';
ROLLUP: 'ROLLUP';
ROW: 'ROW';
ROWS: 'ROWS';
SECOND: 'SECOND';
SECURITY: 'SECURITY';
SELECT: 'SELECT';
SETS: 'SETS';
SOME: 'SOME';
TABLE: 'TABLE';
THEN: 'THEN';
TIME: 'TIME';
TIMESTAMP: 'TIMESTAMP';
TO: 'TO';
TRUE: 'TRUE';
TRY_CAST: 'TRY_CAST';
UNBOUNDED: 'UNBOUNDED';
UNION: 'UNION';
UNNEST: 'UNNEST';
USE: 'USE';
USING: 'USING';
VIEW: 'VIEW';
WHEN: 'WHEN';
WHERE: 'WHERE';
WITH: 'WITH';
YEAR: 'YEAR';
ZONE: 'ZONE';

EQ: '=';
NEQ: '<>' | '!=';
LT: '<';
LTE: '<=';
GT: '>';
GTE: '>=';

PLUS: '+';
MINUS: '-';
ASTERISK: '*';
SLASH: '/';
PERCENT: '%';
CONCAT: '||';

STRING
    : '\'' ( ~'\'' | '\'\'' )* '\''
    ;

INTEGER_VALUE
    : DIGIT+
    ;

DECIMAL_VALUE
    : DIGIT+ '.' DIGIT*
    | '.' DIGIT+
    ;

DOUBLE_VALUE
    : DIGIT+ ('.' DIGIT*)? EXPONENT
    | '.' DIGIT+ EXPONENT
    ;

IDENTIFIER
    : (LETTER | '_') (LETTER | DIGIT | '_' | '@' | ':')*
    ;

DIGIT_IDENTIFIER
    : DIGIT (LETTER | DIGIT | '_' | '@' | ':')+
    ;

QUOTED_IDENTIFIER
    : '"' ( ~'"' | '""' )* '"'
    ;

BACKQUOTED_IDENTIFIER
    : '`' ( ~'`' | '``' )* '`'
    ;

fragment EXPONENT
    : 'E' [+-]? DIGIT+
    ;

fragment DIGIT
    : [0-9]
    ;

fragment LETTER
    : [A-Z]
    | '\u0080'..'\uFFFE'
    ;

SIMPLE_COMMENT
    : '--' ~[\r\n]* '\r'? '\n'? -> channel(HIDDEN)
    ;

BRACKETED_COMMENT
    : '/*' .*? '*/' -> channel(HIDDEN)
    ;

WS
    : [ \r\n\t]+ -> channel(HIDDEN)
    ;

// anything else reaches the parser, which reports it as a syntax error
UNRECOGNIZED
    : .
    ;
