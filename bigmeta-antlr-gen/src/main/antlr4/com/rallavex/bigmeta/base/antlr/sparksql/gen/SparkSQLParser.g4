/*
 * Spark SQL parser: the subset bigmeta reads for table and column lineage. Rule and label names are the ones
 * the snoop listener (SparkSQLAntlrNodeListener) and the AST visitor (SparkSQLAntlrNodeVisitor) use.
 */
parser grammar SparkSQLParser;

options { tokenVocab = SparkSQLLexer; }

singleStatement
    : statement SEMICOLON* EOF
    ;

statement
    : query                                                                                  #statementDefault
    | ctes? insertInto query                                                                 #dmlStatement
    | USE (NAMESPACE | DATABASE | SCHEMA)? multipartIdentifier                               #use
    | createTableHeader (LEFT_PAREN colType (COMMA colType)* RIGHT_PAREN)? createTableClauses (AS? query)?  #createTable
    | CREATE TABLE (IF NOT EXISTS)? target=tableIdentifier LIKE source=tableIdentifier createTableClauses  #createTableLike
    | CREATE (OR REPLACE)? (GLOBAL? TEMPORARY)? MATERIALIZED? VIEW (IF NOT EXISTS)? multipartIdentifier
      (LEFT_PAREN columnAlias (COMMA columnAlias)* RIGHT_PAREN)? createTableClauses AS query   #createView
    | DROP (TABLE | VIEW | MATERIALIZED VIEW) (IF EXISTS)? multipartIdentifier PURGE?           #dropTable
    | (SET | ADD | ALTER | TRUNCATE | ANALYZE | MSCK) (~SEMICOLON)*                             #unsupportedStatement
    ;

createTableHeader
    : CREATE TEMPORARY? EXTERNAL? TABLE (IF NOT EXISTS)? multipartIdentifier
    ;

createTableClauses
    : ( USING multipartIdentifier
      | OPTIONS propertyList
      | PARTITIONED BY LEFT_PAREN partitionColumn (COMMA partitionColumn)* RIGHT_PAREN
      | CLUSTERED BY identifierList INTO NUMBER BUCKETS
      | ROW FORMAT (IDENTIFIER | BY | WITH | STRING | propertyList)+
      | STORED AS (IDENTIFIER | STRING)+
      | LOCATION STRING
      | COMMENT STRING
      | TBLPROPERTIES propertyList
      )*
    ;

partitionColumn
    : colType
    | identifier
    ;

propertyList
    : LEFT_PAREN property (COMMA property)* RIGHT_PAREN
    ;

property
    : (STRING | multipartIdentifier) (EQ? (STRING | NUMBER | booleanValue | identifier))?
    ;

colType
    : identifier dataType (COMMENT STRING)?
    ;

columnAlias
    : identifier (COMMENT STRING)?
    ;

dataType
    : identifier (LEFT_PAREN NUMBER (COMMA NUMBER)? RIGHT_PAREN)?
    | identifier LT typeArgument (COMMA typeArgument)* GT
    ;

typeArgument
    : (identifier COLON)? dataType
    ;

insertInto
    : INSERT (INTO | OVERWRITE) TABLE? multipartIdentifier partitionSpec? (IF NOT EXISTS)? identifierList?  #insertIntoTable
    ;

partitionSpec
    : PARTITION LEFT_PAREN partitionVal (COMMA partitionVal)* RIGHT_PAREN
    ;

partitionVal
    : identifier (EQ constant)?
    ;

// ---------------------------------------------------------------- queries

query
    : ctes? queryTerm queryOrganization
    ;

ctes
    : WITH namedQuery (COMMA namedQuery)*
    ;

namedQuery
    : name=identifier identifierList? AS? LEFT_PAREN query RIGHT_PAREN
    ;

queryTerm
    : queryPrimary                                                                           #queryTermDefault
    | left=queryTerm operator=(UNION | EXCEPT | INTERSECT) setQuantifier? right=queryTerm   #setOperation
    ;

queryPrimary
    : querySpecification                                                                     #queryPrimaryDefault
    | LEFT_PAREN query RIGHT_PAREN                                                           #subquery
    | VALUES inlineRow (COMMA inlineRow)*                                                    #inlineTableDefault
    ;

inlineRow
    : LEFT_PAREN expression (COMMA expression)* RIGHT_PAREN
    ;

querySpecification
    : selectClause fromClause? whereClause? aggregationClause? havingClause?                 #regularQuerySpecification
    ;

queryOrganization
    : (ORDER BY sortItem (COMMA sortItem)*)?
      ((CLUSTER | DISTRIBUTE) BY expression (COMMA expression)*)?
      (SORT BY sortItem (COMMA sortItem)*)?
      (LIMIT (ALL | expression))?
    ;

setQuantifier
    : DISTINCT
    | ALL
    ;

selectClause
    : SELECT setQuantifier? namedExpression (COMMA namedExpression)*
    ;

namedExpression
    : star
    | expression (AS? name=identifier)?
    ;

star
    : (identifier DOT)* ASTERISK
    ;

fromClause
    : FROM relation (COMMA relation)* lateralView*
    ;

lateralView
    : LATERAL VIEW OUTER? functionCall tblName=identifier (AS? identifier (COMMA identifier)*)?
    ;

relation
    : relationPrimary joinRelation*
    ;

joinRelation
    : joinType JOIN right=relationPrimary joinCriteria?
    ;

joinType
    : INNER?
    | CROSS
    | LEFT OUTER?
    | LEFT? SEMI
    | LEFT? ANTI
    | RIGHT OUTER?
    | FULL OUTER?
    ;

joinCriteria
    : ON expression
    | USING identifierList
    ;

relationPrimary
    : multipartIdentifier tableAlias                                                         #tableName
    | LEFT_PAREN query RIGHT_PAREN tableAlias                                                 #aliasedQuery
    | LEFT_PAREN relation RIGHT_PAREN tableAlias                                              #aliasedRelation
    ;

tableAlias
    : (AS? identifier identifierList?)?
    ;

identifierList
    : LEFT_PAREN identifier (COMMA identifier)* RIGHT_PAREN
    ;

tableIdentifier
    : (db=identifier DOT)? table=identifier
    ;

multipartIdentifier
    : parts+=identifier (DOT parts+=identifier)*
    ;

whereClause
    : WHERE booleanExpression
    ;

aggregationClause
    : GROUP BY expression (COMMA expression)* (WITH (ROLLUP | CUBE))?
    ;

havingClause
    : HAVING booleanExpression
    ;

sortItem
    : expression ordering=(ASC | DESC)? (NULLS (FIRST | LAST))?
    ;

// ---------------------------------------------------------------- expressions

expression
    : booleanExpression
    ;

booleanExpression
    : NOT booleanExpression                                                                  #logicalNot
    | EXISTS LEFT_PAREN query RIGHT_PAREN                                                    #exists
    | valueExpression predicate?                                                             #predicated
    | left=booleanExpression operator=AND right=booleanExpression                            #logicalBinary
    | left=booleanExpression operator=OR right=booleanExpression                             #logicalBinary
    ;

predicate
    : comparisonOperator right=valueExpression                                               #comparison
    | NOT? BETWEEN lower=valueExpression AND upper=valueExpression                           #between
    | NOT? IN LEFT_PAREN query RIGHT_PAREN                                                   #inSubquery
    | NOT? IN LEFT_PAREN expression (COMMA expression)* RIGHT_PAREN                          #inList
    | NOT? kind=(LIKE | RLIKE) pattern=valueExpression                                        #like
    | IS NOT? kind=(NULL | TRUE | FALSE)                                                     #isPredicate
    ;

comparisonOperator
    : EQ | NEQ | NEQJ | LT | LTE | GT | GTE | NSEQ
    ;

valueExpression
    : primaryExpression                                                                      #valueExpressionDefault
    | operator=(MINUS | PLUS | TILDE) valueExpression                                        #arithmeticUnary
    | left=valueExpression operator=(ASTERISK | SLASH | PERCENT | DIV) right=valueExpression #arithmeticBinary
    | left=valueExpression operator=(PLUS | MINUS) right=valueExpression                     #arithmeticBinary
    | left=valueExpression operator=CONCAT_PIPE right=valueExpression                        #concatenation
    | left=valueExpression operator=AMPERSAND right=valueExpression                          #arithmeticBinary
    | left=valueExpression operator=HAT right=valueExpression                                #arithmeticBinary
    | left=valueExpression operator=PIPE right=valueExpression                               #arithmeticBinary
    ;

primaryExpression
    : constant                                                                               #constantDefault
    | CASE value=expression whenClause+ (ELSE elseExpression=expression)? END                #simpleCase
    | CASE whenClause+ (ELSE elseExpression=expression)? END                                 #searchedCase
    | CAST LEFT_PAREN expression AS dataType RIGHT_PAREN                                     #cast
    | functionCall                                                                           #function
    | LEFT_PAREN query RIGHT_PAREN                                                           #subqueryExpression
    | LEFT_PAREN expression RIGHT_PAREN                                                      #parenthesizedExpression
    | identifier (DOT identifier)*                                                           #columnReference
    | value=primaryExpression LEFT_BRACKET index=valueExpression RIGHT_BRACKET               #subscript
    ;

functionCall
    : functionName LEFT_PAREN (ASTERISK | setQuantifier? expression (COMMA expression)*)? RIGHT_PAREN windowSpec?
    ;

functionName
    : identifier (DOT identifier)?
    | IF
    | LEFT
    | RIGHT
    ;

windowSpec
    : OVER LEFT_PAREN ((PARTITION | DISTRIBUTE) BY expression (COMMA expression)*)?
      ((ORDER | SORT) BY sortItem (COMMA sortItem)*)? windowFrame? RIGHT_PAREN
    ;

windowFrame
    : (ROWS | RANGE) (BETWEEN frameBound AND frameBound | frameBound)
    ;

frameBound
    : UNBOUNDED (PRECEDING | FOLLOWING)
    | CURRENT ROW
    | NUMBER (PRECEDING | FOLLOWING)
    ;

whenClause
    : WHEN condition=expression THEN result=expression
    ;

constant
    : STRING
    | NUMBER
    | NULL
    | booleanValue
    ;

booleanValue
    : TRUE
    | FALSE
    ;

identifier
    : IDENTIFIER
    | BACKQUOTED_IDENTIFIER
    | VARIABLE_REFERENCE
    | nonReserved
    ;

/** keywords that are still usable as names (columns, aliases, types) */
nonReserved
    : ASC | BUCKETS | CLUSTERED | COMMENT | CUBE | CURRENT | DATABASE | DESC | EXTERNAL | FIRST | FOLLOWING | FORMAT
    | GLOBAL | LAST | LOCATION | MATERIALIZED | NAMESPACE | NULLS | OPTIONS | OVERWRITE | PARTITIONED | PRECEDING
    | RANGE | REPLACE | ROLLUP | ROW | ROWS | SCHEMA | STORED | TBLPROPERTIES | TEMPORARY | UNBOUNDED | USE | VALUES
    | VIEW | ADD | ANALYZE | MSCK | PURGE | TRUNCATE
    ;
