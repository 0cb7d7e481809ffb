/*
 * PostgreSQL (and Gauss) statements and expressions that the lineage parser reads
 * (PostgreSQLStatementParser, PostgreSQLAntlrNodeListener, PostgreSQLAntlrNodeVisitor).
 */
parser grammar PostgreSQLParser;

options { tokenVocab = PostgreSQLLexer; }

root
    : stmt? (SEMI stmt?)* EOF
    ;

stmt
    : selectstmt
    | insertstmt
    | updatestmt
    | deletestmt
    | mergestmt
    | createasstmt
    | createstmt
    | viewstmt
    | dropstmt
    | variablesetstmt
    | analyzestmt
    ;

// ---------------------------------------------------------------- SELECT

selectstmt
    : select_no_parens
    | select_with_parens
    ;

select_with_parens
    : OPEN_PAREN select_no_parens CLOSE_PAREN
    | OPEN_PAREN select_with_parens CLOSE_PAREN
    ;

select_no_parens
    : with_clause? select_clause sort_clause? select_limit?
    ;

with_clause
    : WITH RECURSIVE? cte_list
    ;

cte_list
    : common_table_expr (COMMA common_table_expr)*
    ;

common_table_expr
    : name (OPEN_PAREN name_list CLOSE_PAREN)? AS (NOT? MATERIALIZED)? OPEN_PAREN preparablestmt CLOSE_PAREN
    ;

preparablestmt
    : selectstmt
    | insertstmt
    | updatestmt
    | deletestmt
    ;

select_clause
    : simple_select (set_operator all_or_distinct? simple_select)*
    ;

set_operator
    : UNION
    | INTERSECT
    | EXCEPT
    ;

all_or_distinct
    : ALL
    | DISTINCT
    ;

simple_select
    : SELECT (ALL | distinct_clause)? target_list? from_clause where_clause? group_clause? having_clause? window_clause?
    | values_clause
    | TABLE relation_expr
    | select_with_parens
    ;

distinct_clause
    : DISTINCT (ON OPEN_PAREN expr_list CLOSE_PAREN)?
    ;

values_clause
    : VALUES OPEN_PAREN expr_list CLOSE_PAREN (COMMA OPEN_PAREN expr_list CLOSE_PAREN)*
    ;

target_list
    : target_el (COMMA target_el)*
    ;

target_el
    : a_expr (AS collabel | bare_col_label)?      #target_label
    | STAR                                         #target_star
    ;

from_clause
    : (FROM from_list)?
    ;

from_list
    : table_ref (COMMA table_ref)*
    ;

table_ref
    : ( relation_expr alias_clause?
      | LATERAL? select_with_parens alias_clause?
      | LATERAL? func_application alias_clause?
      | OPEN_PAREN table_ref CLOSE_PAREN alias_clause?
      )
      ( CROSS JOIN table_ref
      | NATURAL join_type? JOIN table_ref
      | join_type? JOIN table_ref join_qual
      )*
    ;

alias_clause
    : AS? colid (OPEN_PAREN name_list CLOSE_PAREN)?
    ;

join_type
    : (FULL | LEFT | RIGHT) OUTER?
    | INNER
    ;

join_qual
    : USING OPEN_PAREN name_list CLOSE_PAREN
    | ON a_expr
    ;

relation_expr
    : ONLY? qualified_name STAR?
    ;

relation_expr_opt_alias
    : relation_expr (AS? colid)?
    ;

where_clause
    : WHERE a_expr
    ;

group_clause
    : GROUP BY all_or_distinct? a_expr (COMMA a_expr)*
    ;

having_clause
    : HAVING a_expr
    ;

window_clause
    : WINDOW colid AS window_specification (COMMA colid AS window_specification)*
    ;

sort_clause
    : ORDER BY sortby (COMMA sortby)*
    ;

sortby
    : a_expr (ASC | DESC | USING qual_op)? (NULLS (FIRST | LAST))?
    ;

select_limit
    : LIMIT (a_expr | ALL) (OFFSET a_expr (ROW | ROWS)?)?
    | OFFSET a_expr (ROW | ROWS)? (LIMIT (a_expr | ALL))?
    | (OFFSET a_expr (ROW | ROWS))? FETCH FIRST a_expr? (ROW | ROWS) ONLY
    ;

// ---------------------------------------------------------------- DML

insertstmt
    : with_clause? INSERT INTO insert_target insert_rest on_conflict? returning_clause?
    ;

insert_target
    : qualified_name (AS colid)?
    ;

insert_rest
    : (OPEN_PAREN name_list CLOSE_PAREN)? selectstmt
    | DEFAULT VALUES
    ;

on_conflict
    : ON colid (OPEN_PAREN name_list CLOSE_PAREN)? DO (NOTHING | UPDATE SET set_clause_list where_clause?)
    ;

returning_clause
    : RETURNING target_list
    ;

updatestmt
    : with_clause? UPDATE relation_expr_opt_alias SET set_clause_list from_clause where_clause? returning_clause?
    ;

set_clause_list
    : set_clause (COMMA set_clause)*
    ;

set_clause
    : colid (DOT attr_name)* EQUAL a_expr
    | OPEN_PAREN name_list CLOSE_PAREN EQUAL (ROW? OPEN_PAREN expr_list CLOSE_PAREN | select_with_parens)
    ;

deletestmt
    : with_clause? DELETE FROM relation_expr_opt_alias (USING from_list)? where_clause? returning_clause?
    ;

mergestmt
    : with_clause? MERGE INTO merge_into_target alias_clause? USING using_ref ON a_expr merge_when_clause+
    ;

merge_into_target
    : ONLY? qualified_name
    ;

using_ref
    : table_ref
    ;

merge_when_clause
    : WHEN NOT? MATCHED (AND a_expr)? THEN
      ( UPDATE SET set_clause_list
      | DELETE
      | INSERT (OPEN_PAREN name_list CLOSE_PAREN)? (VALUES OPEN_PAREN expr_list CLOSE_PAREN | DEFAULT VALUES)
      | DO NOTHING
      )
    ;

// ---------------------------------------------------------------- DDL

createasstmt
    : CREATE opttemp? TABLE (IF NOT EXISTS)? create_as_target AS selectstmt (WITH NO? DATA)?
    ;

create_as_target
    : qualified_name (OPEN_PAREN name_list CLOSE_PAREN)? (WITH OPEN_PAREN reloptions CLOSE_PAREN)?
    ;

createstmt
    : CREATE opttemp? TABLE (IF NOT EXISTS)? qualified_name
      ( OPEN_PAREN (tableelement (COMMA tableelement)*)? CLOSE_PAREN
      | PARTITION OF qualified_name (DEFAULT | FOR VALUES (IN | FROM | WITH) OPEN_PAREN expr_list CLOSE_PAREN (TO OPEN_PAREN expr_list CLOSE_PAREN)?)
      )
      (INHERITS OPEN_PAREN qualified_name_list CLOSE_PAREN)?
      (PARTITION BY colid OPEN_PAREN expr_list CLOSE_PAREN)?
      (WITH OPEN_PAREN reloptions CLOSE_PAREN)?
    ;

tableelement
    : LIKE qualified_name ~(COMMA | CLOSE_PAREN)*                             #tablelikeclause
    | (CONSTRAINT colid)? (PRIMARY KEY | UNIQUE | FOREIGN KEY | CHECK) constraint_tail #tableconstraint
    | colid typename constraint_tail                                          #columnDef
    ;

// column and table constraints are read over, not interpreted
constraint_tail
    : (DEFAULT b_expr | OPEN_PAREN expr_list CLOSE_PAREN | ~(COMMA | OPEN_PAREN | CLOSE_PAREN | DEFAULT))*
    ;

qualified_name_list
    : qualified_name (COMMA qualified_name)*
    ;

reloptions
    : reloption (COMMA reloption)*
    ;

reloption
    : collabel (DOT collabel)? (EQUAL (collabel | aexprconst))?
    ;

opttemp
    : (LOCAL | GLOBAL)? (TEMPORARY | TEMP)
    ;

viewstmt
    : CREATE (OR REPLACE)? opttemp? RECURSIVE? VIEW qualified_name (OPEN_PAREN name_list CLOSE_PAREN)?
      (WITH OPEN_PAREN reloptions CLOSE_PAREN)? AS selectstmt (WITH (LOCAL | colid)? colid colid)?
    ;

dropstmt
    : DROP (TABLE | VIEW | MATERIALIZED VIEW | SCHEMA | INDEX | SEQUENCE) (IF EXISTS)? any_name_list (CASCADE | RESTRICT)?
    ;

any_name_list
    : any_name (COMMA any_name)*
    ;

any_name
    : colid attrs?
    ;

attrs
    : (DOT attr_name)+
    ;

attr_name
    : collabel
    ;

variablesetstmt
    : SET (LOCAL | SESSION)? set_rest
    ;

set_rest
    : generic_set
    | TIME ZONE (sconst | DEFAULT | LOCAL | colid)
    ;

generic_set
    : var_name (TO | EQUAL) var_list
    ;

var_name
    : colid (DOT colid)*
    ;

var_list
    : var_value (COMMA var_value)*
    ;

var_value
    : colid
    | aexprconst
    | ON
    | DEFAULT
    ;

analyzestmt
    : (ANALYZE | ANALYSE) VERBOSE? (qualified_name (OPEN_PAREN name_list CLOSE_PAREN)? (COMMA qualified_name (OPEN_PAREN name_list CLOSE_PAREN)?)*)?
    ;

// ---------------------------------------------------------------- expressions

// boolean level: NOT binds tighter than AND, AND tighter than OR
a_expr
    : b_expr a_expr_predicate?                                                 #a_expr_predicated
    | NOT a_expr                                                               #a_expr_not
    | a_expr AND a_expr                                                        #a_expr_and
    | a_expr OR a_expr                                                         #a_expr_or
    ;

a_expr_predicate
    : comp_op b_expr                                                           #pred_compare
    | comp_op sub_type OPEN_PAREN (select_no_parens | a_expr) CLOSE_PAREN      #pred_compare_sub
    | NOT? (LIKE | ILIKE | SIMILAR TO) b_expr (ESCAPE b_expr)?                 #pred_like
    | IS NOT? (NULL | TRUE | FALSE | UNKNOWN)                                  #pred_is
    | (ISNULL | NOTNULL)                                                       #pred_isnull
    | IS NOT? DISTINCT FROM b_expr                                             #pred_distinct
    | NOT? BETWEEN SYMMETRIC? b_expr AND b_expr                                #pred_between
    | NOT? IN OPEN_PAREN (select_no_parens | expr_list) CLOSE_PAREN            #pred_in
    ;

comp_op
    : EQUAL | NOT_EQUALS | LT | LESS_EQUALS | GT | GREATER_EQUALS
    ;

sub_type
    : ANY | SOME | ALL
    ;

// value level: arithmetic, casts and the other operators
b_expr
    : c_expr                                                                   #b_expr_primary
    | b_expr TYPECAST typename                                                 #b_expr_typecast
    | b_expr AT TIME ZONE b_expr                                               #b_expr_at_time_zone
    | (PLUS | MINUS) b_expr                                                    #b_expr_unary
    | b_expr CARET b_expr                                                      #b_expr_binary
    | b_expr (STAR | SLASH | PERCENT) b_expr                                   #b_expr_binary
    | b_expr (PLUS | MINUS) b_expr                                             #b_expr_binary
    | b_expr qual_op b_expr                                                    #b_expr_op
    ;

qual_op
    : OPERATOR
    ;

c_expr
    : columnref                                                                #c_expr_column
    | aexprconst                                                               #c_expr_const
    | PARAM                                                                    #c_expr_param
    | OPEN_PAREN a_expr CLOSE_PAREN indirection?                               #c_expr_paren
    | case_expr                                                                #c_expr_case
    | func_expr                                                                #c_expr_func
    | select_with_parens indirection?                                          #c_expr_subquery
    | EXISTS select_with_parens                                                #c_expr_exists
    | ARRAY (select_with_parens | array_expr)                                  #c_expr_array
    | ROW? OPEN_PAREN expr_list CLOSE_PAREN                                    #c_expr_row
    ;

array_expr
    : OPEN_BRACKET (expr_list | array_expr (COMMA array_expr)*)? CLOSE_BRACKET
    ;

columnref
    : colid indirection?
    ;

indirection
    : indirection_el+
    ;

indirection_el
    : DOT (attr_name | STAR)
    | OPEN_BRACKET a_expr? (COLON a_expr?)? CLOSE_BRACKET
    ;

aexprconst
    : INTEGER_VALUE                                                            #const_number
    | NUMERIC_VALUE                                                            #const_number
    | sconst                                                                   #const_string
    | (TRUE | FALSE | NULL)                                                    #const_keyword
    | INTERVAL sconst colid? (TO colid)?                                       #const_interval
    | type_function_name sconst                                                                        #const_typed
    ;

sconst
    : STRING_CONSTANT
    | DOLLAR_STRING
    ;

func_expr
    : func_application (WITHIN GROUP OPEN_PAREN sort_clause CLOSE_PAREN)? filter_clause? over_clause?
    | func_expr_common_subexpr
    ;

func_application
    : func_name OPEN_PAREN (STAR | (ALL | DISTINCT)? func_arg_expr (COMMA func_arg_expr)* sort_clause?)? CLOSE_PAREN
    ;

func_arg_expr
    : (colid (COLON EQUAL | EQUAL GT))? a_expr
    ;

func_name
    : type_function_name
    | colid indirection
    ;

func_expr_common_subexpr
    : CAST OPEN_PAREN a_expr AS typename CLOSE_PAREN                           #func_cast
    | COALESCE OPEN_PAREN expr_list CLOSE_PAREN                                #func_coalesce
    | (NULLIF | GREATEST | LEAST) OPEN_PAREN expr_list CLOSE_PAREN             #func_builtin
    | EXTRACT OPEN_PAREN collabel FROM a_expr CLOSE_PAREN                      #func_extract
    | SUBSTRING OPEN_PAREN a_expr ((FROM | COMMA) a_expr)? ((FOR | COMMA) a_expr)? CLOSE_PAREN #func_substring
    | TRIM OPEN_PAREN (BOTH | LEADING | TRAILING)? (a_expr? FROM)? expr_list CLOSE_PAREN #func_trim
    | POSITION OPEN_PAREN b_expr IN b_expr CLOSE_PAREN                         #func_position
    | (CURRENT_DATE | CURRENT_TIME | CURRENT_TIMESTAMP | LOCALTIMESTAMP | CURRENT_USER)
        (OPEN_PAREN INTEGER_VALUE CLOSE_PAREN)?                                #func_special
    ;

filter_clause
    : FILTER OPEN_PAREN WHERE a_expr CLOSE_PAREN
    ;

over_clause
    : OVER (window_specification | colid)
    ;

window_specification
    : OPEN_PAREN colid? (PARTITION BY expr_list)? sort_clause? frame_clause? CLOSE_PAREN
    ;

frame_clause
    : (RANGE | ROWS | GROUPS) (frame_bound | BETWEEN frame_bound AND frame_bound)
    ;

frame_bound
    : UNBOUNDED (PRECEDING | FOLLOWING)
    | CURRENT ROW
    | a_expr (PRECEDING | FOLLOWING)
    ;

case_expr
    : CASE a_expr? when_clause+ (ELSE a_expr)? END
    ;

when_clause
    : WHEN a_expr THEN a_expr
    ;

expr_list
    : a_expr (COMMA a_expr)*
    ;

typename
    : simpletypename (OPEN_BRACKET INTEGER_VALUE? CLOSE_BRACKET)*
    ;

simpletypename
    : DOUBLE PRECISION
    | (CHARACTER | CHAR) VARYING? (OPEN_PAREN INTEGER_VALUE CLOSE_PAREN)?
    | (TIMESTAMP | TIME) (OPEN_PAREN INTEGER_VALUE CLOSE_PAREN)? ((WITH | WITHOUT) TIME ZONE)?
    | INTERVAL
    | type_function_name attrs? (OPEN_PAREN expr_list CLOSE_PAREN)?
    ;

// ---------------------------------------------------------------- names

qualified_name
    : colid (DOT attr_name)*
    ;

name_list
    : name (COMMA name)*
    ;

name
    : colid
    ;

colid
    : IDENTIFIER
    | QUOTED_IDENTIFIER
    | unreserved_keyword
    ;

type_function_name
    : colid
    | LEFT
    | RIGHT
    | REPLACE
    ;

// a column alias written without AS
bare_col_label
    : colid
    ;

collabel
    : colid
    | reserved_keyword
    ;

unreserved_keyword
    : ANALYSE | ANALYZE | ASC | AT | CASCADE | CHAR | CHARACTER | COALESCE | CURRENT | DATA | DESC
    | DOUBLE | EXTRACT | FILTER | FIRST | FOLLOWING | GLOBAL | GREATEST | GROUPS | IF | INDEX
    | INTERVAL | LAST | LEAST | LOCAL | MATCHED | MATERIALIZED | MERGE | NO | NOTHING | NULLIF
    | NULLS | OF | OVER | PARTITION | POSITION | PRECEDING | PRECISION | RANGE | RECURSIVE
    | REPLACE | RESTRICT | ROW | ROWS | SCHEMA | SEQUENCE | SESSION | SUBSTRING | TEMP
    | TEMPORARY | TIME | TIMESTAMP | TRIM | UNBOUNDED | UNKNOWN | UNLOGGED | VARYING | VERBOSE
    | VIEW | WITHIN | WITHOUT | ZONE | KEY | INHERITS
    ;

reserved_keyword
    : ALL | AND | ANY | ARRAY | AS | BETWEEN | BOTH | BY | CASE | CAST | CHECK | CONSTRAINT | CREATE | CROSS
    | DELETE | FOREIGN | INSERT | PRIMARY | REFERENCES | SET | UNIQUE | UPDATE | VALUES
    | CURRENT_DATE | CURRENT_TIME | CURRENT_TIMESTAMP | CURRENT_USER | DEFAULT | DISTINCT | DO
    | DROP | ELSE | END | ESCAPE | EXCEPT | EXISTS | FALSE | FETCH | FOR | FROM | FULL | GROUP
    | HAVING | ILIKE | IN | INNER | INTERSECT | INTO | IS | ISNULL | JOIN | LATERAL | LEADING
    | LEFT | LIKE | LIMIT | LOCALTIMESTAMP | NATURAL | NOT | NOTNULL | NULL | OFFSET | ON | ONLY
    | OR | ORDER | OUTER | RETURNING | RIGHT | SELECT | SIMILAR | SOME | SYMMETRIC | TABLE | THEN
    | TO | TRAILING | TRUE | UNION | USING | WHEN | WHERE | WINDOW | WITH
    ;
