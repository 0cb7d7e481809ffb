/*
 * Checks that the expression parser and ExpressionFormatter are exact inverses on sample
 * expressions, and that malformed input aborts instead of being repaired.
 */
package com.rallavex.bigmeta.parse.build.antlr.expression;

import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.visitor.ExpressionFormatter;

import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ExpressionAntlrSqlStatementParserTest {

    private final ExpressionFormatter<Void> formatter = new ExpressionFormatter<>();

    @Test
    void calibersRoundTripThroughParseAndFormat() {
        // Each string must come back character for character, so the formatter fixes keyword case,
        // spacing, parentheses, the OVER window and the braced subquery form.
        String[] calibers = {
                "CASE WHEN t.a > 0 THEN coalesce(t.b, 0) * 2 ELSE sum(DISTINCT c) OVER (PARTITION BY d ORDER BY e DESC) END",
                "(a + b) * c - (d - e) / 2",
                "NOT (x = 1 OR y IS NOT NULL) AND z NOT BETWEEN 1 AND 10",
                "CAST(db.t.a AS decimal(10,2)) || 'x'",
                "a IN ({select id from s.t where k = 'v'}) OR b LIKE 'p%'",
                "max(a) UNION ALL max(b)"
        };
        for (String caliber : calibers) {
            BaseExpression expression = ExpressionAntlrSqlStatementParser.buildExpressionAst(caliber);
            assertEquals(caliber, formatter.visit(expression, null));
        }
    }

    @Test
    void syntaxErrorEndsTheParse() {
        // A dangling operator, then two operands with nothing between them; assertThrows also
        // accepts subclasses such as AntlrParsingException.
        assertThrows(ParseCancellationException.class, () -> ExpressionAntlrSqlStatementParser.buildExpressionAst("sum(a + "));
        assertThrows(ParseCancellationException.class, () -> ExpressionAntlrSqlStatementParser.buildExpressionAst("a b"));
    }
}
