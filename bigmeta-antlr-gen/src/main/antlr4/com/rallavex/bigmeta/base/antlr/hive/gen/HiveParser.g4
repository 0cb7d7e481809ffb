/*
 * Hive SQL parser: the subset bigmeta reads for table and column lineage. Rule names are the ones the
 * snoop listener (HiveAntlrNodeListener) and the AST visitor (HiveAntlrNodeVisitor) use.
 */
parser grammar HiveParser;

options { tokenVocab = HiveLexer; }

statements
    : SEMICOLON* (statement (SEMICOLON+ statement)* SEMICOLON*)? EOF
    ;

statement
    : queryStatementExpression
    | createTableStatement
    | createViewStatement
    | createMaterializedViewStatement
    | useStatement
    | dropStatement
    | unsupportedStatement
    ;

useStatement
    : KW_USE identifier
    ;

dropStatement
    : KW_DROP (KW_TABLE | KW_VIEW | KW_MATERIALIZED KW_VIEW) (KW_IF KW_EXISTS)? tableName KW_PURGE?
    ;

/** statements read through without lineage (session settings, partition maintenance, ...) */
unsupportedStatement
    : (KW_SET | KW_ADD | KW_ALTER | KW_TRUNCATE | KW_ANALYZE | KW_MSCK) (~SEMICOLON)*
    ;

// ---------------------------------------------------------------- DDL

createTableStatement
    : KW_CREATE KW_TEMPORARY? KW_EXTERNAL? KW_TABLE ifNotExists? tableName
      ( KW_LIKE tableName tableOption*
      | (LPAREN columnDefinition (COMMA columnDefinition)* RPAREN)? tableOption* (KW_AS selectStatementWithCTE)?
      )
    ;

createViewStatement
    : KW_CREATE (KW_OR KW_REPLACE)? KW_VIEW ifNotExists? tableName
      (LPAREN columnNameComment (COMMA columnNameComment)* RPAREN)? tableOption* KW_AS selectStatementWithCTE
    ;

createMaterializedViewStatement
    : KW_CREATE KW_MATERIALIZED KW_VIEW ifNotExists? tableName tableOption* KW_AS selectStatementWithCTE
    ;

ifNotExists
    : KW_IF KW_NOT KW_EXISTS
    ;

columnDefinition
    : identifier dataType (KW_COMMENT StringLiteral)?
    ;

columnNameComment
    : identifier (KW_COMMENT StringLiteral)?
    ;

tableOption
    : KW_COMMENT StringLiteral                                                            #tableComment
    | KW_PARTITIONED KW_BY LPAREN columnDefinition (COMMA columnDefinition)* RPAREN       #tablePartitionedBy
    | KW_CLUSTERED KW_BY LPAREN identifier (COMMA identifier)* RPAREN
      (KW_SORT KW_BY LPAREN sortItem (COMMA sortItem)* RPAREN)? KW_INTO Number KW_BUCKETS  #tableClusteredBy
    | KW_ROW KW_FORMAT (Identifier | KW_BY | KW_WITH | StringLiteral | tableProperties)+    #tableRowFormat
    | KW_STORED KW_AS (Identifier | StringLiteral)+                                        #tableStoredAs
    | KW_LOCATION StringLiteral                                                           #tableLocation
    | KW_TBLPROPERTIES tableProperties                                                    #tableTblProperties
    ;

tableProperties
    : LPAREN StringLiteral EQUAL StringLiteral (COMMA StringLiteral EQUAL StringLiteral)* RPAREN
    ;

dataType
    : identifier (LPAREN Number (COMMA Number)? RPAREN)?
    | identifier LESSTHAN typeArgument (COMMA typeArgument)* GREATERTHAN
    ;

typeArgument
    : (identifier COLON)? dataType
    ;

// ---------------------------------------------------------------- queries

queryStatementExpression
    : withClause? queryStatementExpressionBody
    ;

queryStatementExpressionBody
    : fromStatement
    | regularBody
    ;

withClause
    : KW_WITH cteStatement (COMMA cteStatement)*
    ;

cteStatement
    : identifier KW_AS LPAREN queryStatementExpression RPAREN
    ;

fromStatement
    : singleFromStatement
    ;

/** FROM src INSERT ... SELECT ... [INSERT ... SELECT ...]* : one source, several bodies */
singleFromStatement
    : fromClause body+
    ;

body
    : insertClause? selectClause whereClause? groupByClause? havingClause? orderByClause? distributeClause? limitClause?
    ;

regularBody
    : insertClause selectStatement
    | insertClause valuesClause
    | selectStatement
    ;

valuesClause
    : KW_VALUES valuesRow (COMMA valuesRow)*
    ;

valuesRow
    : LPAREN expression (COMMA expression)* RPAREN
    ;

insertClause
    : KW_INSERT KW_OVERWRITE destination ifNotExists?
    | KW_INSERT KW_INTO KW_TABLE? tableOrPartition (LPAREN identifier (COMMA identifier)* RPAREN)?
    ;

destination
    : KW_LOCAL? KW_DIRECTORY StringLiteral tableOption*
    | KW_TABLE tableOrPartition
    ;

tableOrPartition
    : tableName partitionSpec?
    ;

partitionSpec
    : KW_PARTITION LPAREN partitionVal (COMMA partitionVal)* RPAREN
    ;

partitionVal
    : identifier (EQUAL constant)?
    ;

selectStatementWithCTE
    : withClause? selectStatement
    ;

selectStatement
    : atomSelectStatement (setOperator atomSelectStatement)* orderByClause? distributeClause? limitClause?
    ;

setOperator
    : KW_UNION (KW_ALL | KW_DISTINCT)?
    ;

atomSelectStatement
    : selectClause fromClause? whereClause? groupByClause? havingClause?
    | LPAREN selectStatement RPAREN
    ;

selectClause
    : KW_SELECT (KW_ALL | KW_DISTINCT)? selectItem (COMMA selectItem)*
    ;

selectItem
    : tableAllColumns
    | expression (KW_AS? identifier)?
    ;

tableAllColumns
    : (identifier DOT)* STAR
    ;

fromClause
    : KW_FROM joinSource
    ;

joinSource
    : fromSource (joinPart | lateralView)*
    ;

joinPart
    : joinToken fromSource (KW_ON expression | KW_USING LPAREN identifier (COMMA identifier)* RPAREN)?
    ;

joinToken
    : COMMA
    | KW_INNER? KW_JOIN
    | KW_CROSS KW_JOIN
    | KW_LEFT KW_OUTER? KW_JOIN
    | KW_RIGHT KW_OUTER? KW_JOIN
    | KW_FULL KW_OUTER? KW_JOIN
    | KW_LEFT KW_SEMI KW_JOIN
    ;

lateralView
    : KW_LATERAL KW_VIEW KW_OUTER? functionCall identifier (KW_AS identifier (COMMA identifier)*)?
    ;

fromSource
    : tableSource
    | subQuerySource
    ;

tableSource
    : tableName (KW_AS? identifier)?
    ;

subQuerySource
    : LPAREN queryStatementExpression RPAREN KW_AS? identifier?
    ;

tableName
    : identifier (DOT identifier)?
    ;

whereClause
    : KW_WHERE expression
    ;

groupByClause
    : KW_GROUP KW_BY expression (COMMA expression)* (KW_WITH (KW_ROLLUP | KW_CUBE))?
    ;

havingClause
    : KW_HAVING expression
    ;

orderByClause
    : (KW_ORDER | KW_SORT) KW_BY sortItem (COMMA sortItem)*
    ;

distributeClause
    : (KW_DISTRIBUTE | KW_CLUSTER) KW_BY expression (COMMA expression)*
    ;

limitClause
    : KW_LIMIT Number ((COMMA | KW_OFFSET) Number)?
    ;

sortItem
    : expression ordering=(KW_ASC | KW_DESC)? (KW_NULLS (KW_FIRST | KW_LAST))?
    ;

// ---------------------------------------------------------------- expressions

expression
    : booleanExpression
    ;

booleanExpression
    : KW_NOT booleanExpression                                                   #logicalNot
    | KW_EXISTS LPAREN queryStatementExpression RPAREN                           #exists
    | valueExpression predicate?                                                 #predicated
    | left=booleanExpression op=KW_AND right=booleanExpression                   #logicalBinary
    | left=booleanExpression op=KW_OR right=booleanExpression                    #logicalBinary
    ;

predicate
    : comparisonOperator right=valueExpression                                   #comparison
    | KW_NOT? KW_BETWEEN lower=valueExpression KW_AND upper=valueExpression      #between
    | KW_NOT? KW_IN LPAREN queryStatementExpression RPAREN                       #inSubquery
    | KW_NOT? KW_IN LPAREN expression (COMMA expression)* RPAREN                 #inList
    | KW_NOT? op=(KW_LIKE | KW_RLIKE | KW_REGEXP) pattern=valueExpression        #like
    | KW_IS KW_NOT? kind=(KW_NULL | KW_TRUE | KW_FALSE)                          #isPredicate
    ;

comparisonOperator
    : EQUAL | EQUAL_NS | NOTEQUAL | LESSTHAN | LESSTHANOREQUALTO | GREATERTHAN | GREATERTHANOREQUALTO
    ;

valueExpression
    : primaryExpression                                                                      #valueDefault
    | op=(MINUS | PLUS | TILDE) valueExpression                                              #arithmeticUnary
    | left=valueExpression op=(STAR | DIVIDE | MOD | KW_DIV) right=valueExpression           #arithmeticBinary
    | left=valueExpression op=(PLUS | MINUS) right=valueExpression                           #arithmeticBinary
    | left=valueExpression op=CONCATENATE right=valueExpression                              #concatenation
    | left=valueExpression op=AMPERSAND right=valueExpression                                #arithmeticBinary
    | left=valueExpression op=BITWISEXOR right=valueExpression                               #arithmeticBinary
    | left=valueExpression op=BITWISEOR right=valueExpression                                #arithmeticBinary
    ;

primaryExpression
    : constant                                                                               #literal
    | KW_CASE operand=expression whenClause+ (KW_ELSE elseExpression=expression)? KW_END     #simpleCase
    | KW_CASE whenClause+ (KW_ELSE elseExpression=expression)? KW_END                        #searchedCase
    | KW_CAST LPAREN expression KW_AS dataType RPAREN                                        #cast
    | functionCall                                                                           #function
    | LPAREN queryStatementExpression RPAREN                                                 #subqueryExpression
    | LPAREN expression RPAREN                                                               #parenthesized
    | identifier (DOT identifier)*                                                           #columnReference
    | value=primaryExpression LSQUARE index=valueExpression RSQUARE                           #subscript
    ;

functionCall
    : functionName LPAREN (STAR | (KW_ALL | KW_DISTINCT)? expression (COMMA expression)*)? RPAREN windowSpec?
    ;

functionName
    : identifier (DOT identifier)?
    | KW_IF
    | KW_LEFT
    | KW_RIGHT
    ;

windowSpec
    : KW_OVER LPAREN (KW_PARTITION KW_BY expression (COMMA expression)*)?
      (KW_ORDER KW_BY sortItem (COMMA sortItem)*)? windowFrame? RPAREN
    ;

windowFrame
    : (KW_ROWS | KW_RANGE) (KW_BETWEEN frameBound KW_AND frameBound | frameBound)
    ;

frameBound
    : KW_UNBOUNDED (KW_PRECEDING | KW_FOLLOWING)
    | KW_CURRENT KW_ROW
    | Number (KW_PRECEDING | KW_FOLLOWING)
    ;

whenClause
    : KW_WHEN condition=expression KW_THEN result=expression
    ;

constant
    : StringLiteral
    | Number
    | KW_NULL
    | KW_TRUE
    | KW_FALSE
    ;

identifier
    : Identifier
    | VariableReference
    | nonReserved
    ;

/** keywords that are still usable as names (columns, aliases, types) */
nonReserved
    : KW_ASC | KW_BUCKETS | KW_CLUSTERED | KW_COMMENT | KW_CUBE | KW_CURRENT | KW_DATABASE | KW_DESC | KW_DIRECTORY
    | KW_EXTERNAL | KW_FIRST | KW_FOLLOWING | KW_FORMAT | KW_LAST | KW_LOCAL | KW_LOCATION | KW_MATERIALIZED | KW_NULLS
    | KW_OFFSET | KW_OVERWRITE | KW_PARTITIONED | KW_PRECEDING | KW_REPLACE | KW_ROLLUP | KW_ROW | KW_ROWS | KW_RANGE
    | KW_SCHEMA | KW_STORED | KW_TBLPROPERTIES | KW_TEMPORARY | KW_UNBOUNDED | KW_USE | KW_VALUES | KW_VIEW
    | KW_ADD | KW_ANALYZE | KW_MSCK | KW_PURGE | KW_TRUNCATE
    ;
