/*
 * Parser of the caliber expression language (see ExpressionLexer). Its rules and labels are the
 * ones the committed ExpressionParserVisitor / ExpressionParserListener name; the parse tree is
 * turned into the project's expression AST by ExpressionAntlrNodeVisitor.
 */
parser grammar ExpressionParser;

options { tokenVocab = ExpressionLexer; }

// a whole caliber: one expression, or the expressions of union branches joined by their operator
expression
    : booleanExpression (setOperatorWithAllOrDistinct booleanExpression)* EOF
    ;

setOperatorWithAllOrDistinct
    : setOperator allOrDistinct?
    ;

setOperator
    : UNION
    | INTERSECT
    | EXCEPT
    | SETMINUS
    ;

allOrDistinct
    : ALL
    | DISTINCT
    ;

booleanExpression
    : NOT booleanExpression                                         #logicalNot
    | EXISTS LEFT_PAREN BRACED_QUERY RIGHT_PAREN                           #exists
    | valueExpression predicate?                                    #predicated
    | left=booleanExpression operator=AND right=booleanExpression   #logicalBinary
    | left=booleanExpression operator=OR right=booleanExpression    #logicalBinary
    ;

predicate
    : NOT? BETWEEN lower=valueExpression AND upper=valueExpression                       #between
    | NOT? IN LEFT_PAREN booleanExpression (COMMA booleanExpression)* RIGHT_PAREN         #inList
    | NOT? IN LEFT_PAREN BRACED_QUERY RIGHT_PAREN                                        #inSubquery
    | NOT? kind=(RLIKE | REGEXP) pattern=valueExpression                                 #rlike
    | NOT? kind=(LIKE | ILIKE) quantifier=(ANY | SOME | ALL)
        LEFT_PAREN booleanExpression (COMMA booleanExpression)* RIGHT_PAREN               #likeQuantifier
    | NOT? kind=(LIKE | ILIKE) pattern=valueExpression (ESCAPE escapeChar=stringLit)?    #like
    | IS NOT? kind=(NULL | TRUE | FALSE | UNKNOWN)                                       #isPredicate
    | IS NOT? DISTINCT FROM right=valueExpression                                        #distinctFrom
    ;

valueExpression
    : primaryExpression                                                                  #valueExpressionDefault
    | operator=(MINUS | PLUS | TILDE) valueExpression                                    #arithmeticUnary
    | valueExpression DOUBLE_COLON dataType                                              #typeCast
    | left=valueExpression operator=(ASTERISK | SLASH | PERCENT | DIV) right=valueExpression   #arithmeticBinary
    | left=valueExpression operator=(PLUS | MINUS | CONCAT_PIPE) right=valueExpression  #arithmeticBinary
    | left=valueExpression operator=AMPERSAND right=valueExpression                      #arithmeticBinary
    | left=valueExpression operator=HAT right=valueExpression                            #arithmeticBinary
    | left=valueExpression operator=PIPE right=valueExpression                           #arithmeticBinary
    | left=valueExpression arrowType right=valueExpression                               #arrow
    | left=valueExpression comparisonOperator right=valueExpression                      #comparison
    | valueExpression AT timeZone                                                        #atTimeZone
    ;

timeZone
    : TIME ZONE interval                                                                 #timeZoneInterval
    | TIME ZONE stringLit                                                                #timeZoneString
    ;

datetimeUnit
    : YEAR | QUARTER | MONTH | WEEK | DAY | DAYOFYEAR | HOUR | MINUTE | SECOND | MILLISECOND | MICROSECOND
    ;

primaryExpression
    : name=(CURRENT_DATE | CURRENT_TIME | CURRENT_TIMESTAMP | CURRENT_USER) (LEFT_PAREN RIGHT_PAREN)?   #currentLike
    | name=TIMESTAMPADD LEFT_PAREN unit=datetimeUnit COMMA unitsAmount=valueExpression
        COMMA timestamp=valueExpression RIGHT_PAREN                                      #timestampadd
    | name=TIMESTAMPDIFF LEFT_PAREN unit=datetimeUnit COMMA startTimestamp=valueExpression
        COMMA endTimestamp=valueExpression RIGHT_PAREN                                   #timestampdiff
    | CASE whenClause+ (ELSE elseExpression=booleanExpression)? END                      #searchedCase
    | CASE value=booleanExpression whenClause+ (ELSE elseExpression=booleanExpression)? END   #simpleCase
    | name=(CAST | TRY_CAST) LEFT_PAREN booleanExpression AS dataType RIGHT_PAREN         #cast
    | STRUCT LEFT_PAREN (argument+=namedExpression (COMMA argument+=namedExpression)*)? RIGHT_PAREN   #struct
    | FIRST LEFT_PAREN booleanExpression (IGNORE NULLS)? RIGHT_PAREN                      #first
    | ANY_VALUE LEFT_PAREN booleanExpression (IGNORE NULLS)? RIGHT_PAREN                  #any_value
    | LAST LEFT_PAREN booleanExpression (IGNORE NULLS)? RIGHT_PAREN                       #last
    | POSITION LEFT_PAREN substr=valueExpression IN str=valueExpression RIGHT_PAREN       #position
    | constant                                                                           #constantDefault
    | ASTERISK                                                                           #star
    | qualifiedName DOT ASTERISK                                                         #star
    | LEFT_PAREN namedExpression (COMMA namedExpression)+ RIGHT_PAREN                    #rowConstructor
    | ROW LEFT_PAREN (namedExpression (COMMA namedExpression)*)? RIGHT_PAREN             #rowConstructor
    | ARRAY LEFT_BRACKET (booleanExpression (COMMA booleanExpression)*)? RIGHT_BRACKET   #arrayExpression
    | LEFT_PAREN BRACED_QUERY RIGHT_PAREN                                                #subqueryExpression
    | (SUBSTR | SUBSTRING) LEFT_PAREN str=valueExpression (FROM | COMMA) pos=valueExpression
        ((FOR | COMMA) len=valueExpression)? RIGHT_PAREN                                 #substring
    | TRIM LEFT_PAREN (trimOption=(BOTH | LEADING | TRAILING)? trimStr=valueExpression? FROM)?
        srcStr=valueExpression RIGHT_PAREN                                               #trim
    | OVERLAY LEFT_PAREN input=valueExpression PLACING replace=valueExpression
        FROM pos=valueExpression (FOR len=valueExpression)? RIGHT_PAREN                  #overlay
    | EXTRACT LEFT_PAREN field=identifier FROM source=valueExpression RIGHT_PAREN         #extract
    | name=(PERCENTILE_CONT | PERCENTILE_DISC) LEFT_PAREN percentage=valueExpression RIGHT_PAREN
        WITHIN GROUP LEFT_PAREN ORDER BY sortItem RIGHT_PAREN (OVER windowSpec)?          #percentile
    | functionName LEFT_PAREN (setQuantifier? argument+=namedExpression (COMMA argument+=namedExpression)*)?
        RIGHT_PAREN (OVER windowSpec)?                                                   #functionCall
    | identifier ARROW booleanExpression                                                 #lambda
    | identifierList ARROW booleanExpression                                             #lambda
    | value=primaryExpression LEFT_BRACKET index=valueExpression RIGHT_BRACKET           #subscript
    | identifier                                                                         #columnReference
    | base=primaryExpression DOT fieldName=identifier                                    #dereference
    | LEFT_PAREN booleanExpression RIGHT_PAREN                                           #parenthesizedExpression
    ;

constant
    : NULL                                                                               #nullLiteral
    | QUESTION                                                                           #parameterLiteral
    | interval                                                                           #intervalLiteral
    | identifier stringLit                                                               #typeConstructor
    | number                                                                             #numericLiteral
    | booleanValue                                                                       #booleanLiteral
    | stringLit+                                                                         #stringLiteral
    ;

comparisonOperator
    : EQ | NEQ | NEQJ | LT | LTE | GT | GTE | NSEQ
    ;

arrowType
    : DOUBLE_ARROW | HASH_ARROW | HASH_DOUBLE_ARROW
    ;

booleanValue
    : TRUE | FALSE
    ;

interval
    : INTERVAL (errorCapturingMultiUnitsInterval | errorCapturingUnitToUnitInterval)
    ;

errorCapturingMultiUnitsInterval
    : body=multiUnitsInterval unitToUnitInterval?
    ;

multiUnitsInterval
    : (intervalValue unit+=unitInMultiUnits)+
    ;

errorCapturingUnitToUnitInterval
    : body=unitToUnitInterval (error1=multiUnitsInterval | error2=unitToUnitInterval)?
    ;

unitToUnitInterval
    : value=intervalValue from=unitInUnitToUnit TO to=unitInUnitToUnit
    ;

setQuantifier
    : DISTINCT
    | ALL
    ;

intervalValue
    : (PLUS | MINUS)? (INTEGER_VALUE | DECIMAL_VALUE | stringLit)
    ;

unitInMultiUnits
    : MICROSECOND | MICROSECONDS | MILLISECOND | MILLISECONDS | SECOND | SECONDS | MINUTE | MINUTES
    | HOUR | HOURS | DAY | DAYS | WEEK | WEEKS | MONTH | MONTHS | YEAR | YEARS
    ;

unitInUnitToUnit
    : SECOND | MINUTE | HOUR | DAY | MONTH | YEAR
    ;

dataType
    : complex=ARRAY LT dataType GT                                                       #complexDataType
    | complex=MAP LT dataType COMMA dataType GT                                          #complexDataType
    | complex=STRUCT (LT complexColTypeList? GT | NEQ)                                   #complexDataType
    | INTERVAL from=(YEAR | MONTH) (TO to=MONTH)?                                        #yearMonthIntervalDataType
    | INTERVAL from=(DAY | HOUR | MINUTE | SECOND) (TO to=(HOUR | MINUTE | SECOND))?     #dayTimeIntervalDataType
    | (castCharacter | identifier) (LEFT_PAREN INTEGER_VALUE (COMMA INTEGER_VALUE)* RIGHT_PAREN)?
        optTimezone? (LEFT_BRACKET RIGHT_BRACKET)*                                      #primitiveDataType
    ;

castCharacter
    : (CHARACTER | CHAR) VARYING?
    ;

optTimezone
    : (WITH | WITHOUT) TIME ZONE
    ;

namedExpression
    : booleanExpression (AS? name=errorCapturingIdentifier)?
    ;

complexColTypeList
    : complexColType (COMMA complexColType)*
    ;

complexColType
    : identifier COLON? dataType commentSpec?
    ;

whenClause
    : WHEN condition=booleanExpression THEN result=booleanExpression
    ;

windowSpec
    : name=errorCapturingIdentifier                                                      #windowRef
    | LEFT_PAREN name=errorCapturingIdentifier RIGHT_PAREN                               #windowRef
    | LEFT_PAREN
        (PARTITION BY partition+=booleanExpression (COMMA partition+=booleanExpression)*)?
        (ORDER BY sortItem (COMMA sortItem)*)?
        windowFrame?
      RIGHT_PAREN                                                                        #windowDef
    ;

windowFrame
    : frameType=(RANGE | ROWS) lowerBound=frameBound
    | frameType=(RANGE | ROWS) BETWEEN lowerBound=frameBound AND upperBound=frameBound
    ;

frameBound
    : UNBOUNDED boundType=(PRECEDING | FOLLOWING)
    | boundType=CURRENT ROW
    | valueExpression boundType=(PRECEDING | FOLLOWING)
    ;

functionName
    : qualifiedName
    ;

qualifiedName
    : identifier (DOT identifier)*
    ;

errorCapturingIdentifier
    : identifier errorCapturingIdentifierExtra
    ;

// a dash-joined name such as my-column is recognised so that it can be reported
errorCapturingIdentifierExtra
    : (MINUS identifier)+                                                                #errorIdent
    |                                                                                    #realIdent
    ;

identifier
    : strictIdentifier
    | strictNonReserved
    ;

strictIdentifier
    : IDENTIFIER                                                                         #unquotedIdentifier
    | quotedIdentifier                                                                   #quotedIdentifierAlternative
    | ansiNonReserved                                                                    #unquotedIdentifier
    | nonReserved                                                                        #unquotedIdentifier
    ;

quotedIdentifier
    : BACKQUOTED_IDENTIFIER
    | DOUBLEQUOTED_IDENTIFIER
    ;

number
    : MINUS? EXPONENT_VALUE                                                              #exponentLiteral
    | MINUS? DECIMAL_VALUE                                                               #decimalLiteral
    | MINUS? (EXPONENT_VALUE | DECIMAL_VALUE)                                            #legacyDecimalLiteral
    | MINUS? INTEGER_VALUE                                                               #integerLiteral
    | MINUS? BIGINT_LITERAL                                                              #bigIntLiteral
    | MINUS? SMALLINT_LITERAL                                                            #smallIntLiteral
    | MINUS? TINYINT_LITERAL                                                             #tinyIntLiteral
    | MINUS? DOUBLE_LITERAL                                                              #doubleLiteral
    | MINUS? FLOAT_LITERAL                                                               #floatLiteral
    | MINUS? BIGDECIMAL_LITERAL                                                          #bigDecimalLiteral
    ;

stringLit
    : STRING
    ;

sortItem
    : booleanExpression ordering=(ASC | DESC)? (NULLS nullOrder=(LAST | FIRST))?
    ;

identifierList
    : LEFT_PAREN identifierSeq RIGHT_PAREN
    ;

identifierSeq
    : identifier (COMMA identifier)*
    ;

commentSpec
    : COMMENT stringLit
    ;

// words usable as names that are units of time
ansiNonReserved
    : DAY | DAYS | DAYOFYEAR | HOUR | HOURS | MICROSECOND | MICROSECONDS | MILLISECOND | MILLISECONDS
    | MINUTE | MINUTES | MONTH | MONTHS | QUARTER | SECOND | SECONDS | WEEK | WEEKS | YEAR | YEARS
    ;

// set operator words, names only where no set operator can follow
strictNonReserved
    : EXCEPT | INTERSECT | SETMINUS | UNION
    ;

nonReserved
    : ANY | ANY_VALUE | ASC | AT | BOTH | CHAR | CHARACTER | COMMENT | CURRENT | DESC | DIV | ESCAPE
    | EXTRACT | FIRST | FOLLOWING | FOR | GROUP | IGNORE | ILIKE | LAST | LEADING | MAP | NULLS | OVER
    | OVERLAY | PARTITION | PERCENTILE_CONT | PERCENTILE_DISC | PLACING | POSITION | PRECEDING | RANGE
    | REGEXP | RESPECT | RLIKE | ROW | ROWS | SOME | STRUCT | SUBSTR | SUBSTRING | TIME | TIMESTAMPADD
    | TIMESTAMPDIFF | TO | TRAILING | TRIM | TRY_CAST | UNBOUNDED | UNKNOWN | VARYING | WITHIN
    | WITHOUT | ZONE
    ;
