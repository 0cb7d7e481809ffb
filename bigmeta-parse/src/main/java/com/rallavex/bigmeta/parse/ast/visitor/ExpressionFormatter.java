/*
 * Turns an expression tree back into text by visiting each node and joining the text of its
 * children. Binary, unary and predicate nodes go through binary and operand, which compare a
 * child's precedence with the minimum its position needs and add parentheses only when the child
 * binds looser. Subqueries and unsupported nodes are written from the source text held in their
 * node position. Nothing is kept between calls; the context is handed unchanged to every nested
 * visit.
 */
package com.rallavex.bigmeta.parse.ast.visitor;

import com.rallavex.bigmeta.parse.ast.expression.AllColumnsExpression;
import com.rallavex.bigmeta.parse.ast.expression.ArithmeticBinaryExpression;
import com.rallavex.bigmeta.parse.ast.expression.ArithmeticUnaryExpression;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.BetweenExpression;
import com.rallavex.bigmeta.parse.ast.expression.CaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.CastExpression;
import com.rallavex.bigmeta.parse.ast.expression.ComparisonExpression;
import com.rallavex.bigmeta.parse.ast.expression.ComparisonRangeExpression;
import com.rallavex.bigmeta.parse.ast.expression.DistinctFromExpression;
import com.rallavex.bigmeta.parse.ast.expression.FixedPostExpression;
import com.rallavex.bigmeta.parse.ast.expression.FunctionExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.LiteralExpression;
import com.rallavex.bigmeta.parse.ast.expression.LogicalBinaryExpression;
import com.rallavex.bigmeta.parse.ast.expression.NotExpression;
import com.rallavex.bigmeta.parse.ast.expression.ScopeExpression;
import com.rallavex.bigmeta.parse.ast.expression.SetOperationExpression;
import com.rallavex.bigmeta.parse.ast.expression.UnsupportedExpression;
import com.rallavex.bigmeta.parse.ast.expression.WhenExpression;
import com.rallavex.bigmeta.parse.ast.expression.WindowExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ArrayExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ArrowheadExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.AtTimeZoneExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.CoalesceExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ConcatExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ExtractExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.FilterExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.LambdaExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.NamedExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.OverlayExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.PositionExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.ReservedKeywordForFunctionExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.RowConstructorExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.SubScriptExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.SubStringExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.TrimExpression;
import com.rallavex.bigmeta.parse.ast.expression.dialect.TypeConstructorExpression;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.selectClause.SortItem;
import com.rallavex.bigmeta.parse.enums.ExpressionType;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Renders an expression tree back into expression text, the form the caliber expressions are
 * stored in and that ExpressionAntlrSqlStatementParser reads. Keywords are written upper-case,
 * names and literals as they were read, and parentheses only where operator precedence needs them.
 * Subclasses override single node kinds (typically identifiers) and keep the rest.
 *
 * @param <C> context handed through the visit
 */
public class ExpressionFormatter<C> extends BaseExpressionVisitor<String, C> {

    @Override
    public String visitIdentifier(IdentifierExpression expression, C context) {
        // The output name is written as it is held, with no quoting added here.
        return expression.getOutputName();
    }

    @Override
    public String visitLiteral(LiteralExpression literalExpression, C context) {
        return literalExpression.getValue();
    }

    @Override
    public String visitStarExpression(AllColumnsExpression allColumnsExpression, C context) {
        // An empty or null prefix gives a bare "*"; a prefix "t" gives "t.*".
        return StringUtils.isEmpty(allColumnsExpression.getPrefix()) ? "*" : allColumnsExpression.getPrefix() + ".*";
    }

    @Override
    public String visitArithmeticBinaryExpression(ArithmeticBinaryExpression expression, C context) {
        // The expression type's name is the operator text written between the two operands; the
        // precedence table decides any parentheses.
        return binary(expression, expression.getLeft(), expression.getExpressionType().getName(), expression.getRight(), context);
    }

    @Override
    public String visitConcatExpression(ConcatExpression expression, C context) {
        // Concatenation shares level 9 with PLUS and MINUS, so a PLUS on the right is
        // parenthesised, giving "a || (b + c)", while one on the left is not, giving "a + b || c".
        return binary(expression, expression.getLeft(), "||", expression.getRight(), context);
    }

    @Override
    public String visitLogicalBinaryExpression(LogicalBinaryExpression expression, C context) {
        // An OR inside an AND has level 1, below AND's 2, so it is parenthesised: "(a OR b) AND
        // c".
        return binary(expression, expression.getLeft(), expression.getExpressionType().getName(), expression.getRight(), context);
    }

    @Override
    public String visitArithmeticUnaryExpression(ArithmeticUnaryExpression expression, C context) {
        String operator = expression.getExpressionType().getName();
        // The operand must reach level 11, so any binary arithmetic child is parenthesised, as in
        // "-(a + b)".
        String operand = operand(expression.getValue(), precedence(expression), context);
        // A space separates a minus from an operand that itself starts with a minus, so "-" and
        // "-1" give "- -1", not "--1", which SQL would read as the start of a comment.
        return operator + (operator.endsWith("-") && operand.startsWith("-") ? " " : "") + operand;
    }

    @Override
    public String visitNotExpression(NotExpression expression, C context) {
        // The operand must reach level 3: a comparison (4) stays bare, but an AND (2) gives "NOT
        // (a AND b)".
        return "NOT " + operand(expression.getExpression(), precedence(expression), context);
    }

    @Override
    public String visitComparisonExpression(ComparisonExpression expression, C context) {
        String operator = expression.getExpressionType().getName();
        if (expression.getRangeType() != null) {
            // The range type's constant name follows the operator, as in a quantified comparison
            // such as "= ANY".
            operator = operator + " " + expression.getRangeType().name();
        }
        String text = binary(expression, expression.getLeft(), operator, expression.getRight(), context);
        if (!expression.isHasNot()) {
            return text;
        }
        // For pattern matches the NOT goes before the operator, giving "a NOT LIKE b"; any other
        // comparison gets NOT in front of the whole text, as in "NOT a = b".
        if (isPatternMatch(expression.getExpressionType())) {
            return binary(expression, expression.getLeft(), "NOT " + operator, expression.getRight(), context);
        }
        return "NOT " + text;
    }

    @Override
    public String visitComparisonRangeExpression(ComparisonRangeExpression expression, C context) {
        // The value must reach level 5, so a comparison used as the tested value is parenthesised:
        // "(a = b) IN (1, 2)".
        StringBuilder text = new StringBuilder(operand(expression.getValue(), precedence(expression) + 1, context)).append(" ");
        if (expression.isHasNot()) {
            text.append("NOT ");
        }
        text.append(expression.getExpressionType().getName());
        if (expression.getRangeType() != null) {
            text.append(" ").append(expression.getRangeType().name());
        }
        List<BaseExpression> conditions = expression.getConditions();
        // A single subquery condition is written as the subquery's own text right after the
        // operator, with no parentheses added; any other list is wrapped, as in "x IN (1, 2)".
        if (conditions.size() == 1 && conditions.get(0) instanceof ScopeExpression) {
            return text.append(" ").append(visit(conditions.get(0), context)).toString();
        }
        return text.append(" (").append(join(conditions, context)).append(")").toString();
    }

    @Override
    public String visitBetweenPredicate(BetweenExpression betweenExpression, C context) {
        // Value and both bounds need level 5, so a comparison or logical expression used as a
        // bound is parenthesised, and the AND between the bounds stays unambiguous.
        int precedence = precedence(betweenExpression) + 1;
        return operand(betweenExpression.getValue(), precedence, context)
                + (betweenExpression.isHasNot() ? " NOT" : "") + " BETWEEN "
                + operand(betweenExpression.getMin(), precedence, context) + " AND "
                + operand(betweenExpression.getMax(), precedence, context);
    }

    @Override
    public String visitFixedPostExpression(FixedPostExpression expression, C context) {
        String predicate = expression.getExpressionType().getName();
        if (expression.isHasNot()) {
            // Only an IS at the very start turns into IS NOT; for example "IS NULL" becomes "IS
            // NOT NULL".
            predicate = predicate.replaceFirst("^IS ", "IS NOT ");
        }
        // The left side needs level 5, so "(a = b) IS NULL" keeps its parentheses.
        return operand(expression.getLeft(), precedence(expression) + 1, context) + " " + predicate;
    }

    @Override
    public String visitDistinctFromExpression(DistinctFromExpression expression, C context) {
        // Distinct-from sits at comparison level 4, so the same parenthesis rules apply to both of
        // its sides.
        return binary(expression, expression.getLeft(), expression.isHasNot() ? "IS NOT DISTINCT FROM" : "IS DISTINCT FROM",
                expression.getRight(), context);
    }

    @Override
    public String visitCaseExpression(CaseExpression expression, C context) {
        StringBuilder text = new StringBuilder("CASE");
        // A simple CASE carries an operand after the keyword; a searched CASE has none and goes
        // straight to its WHEN branches.
        if (Objects.nonNull(expression.getOperand())) {
            text.append(" ").append(visit(expression.getOperand(), context));
        }
        // Each branch is written by visitWhenExpression through visit, in list order.
        for (WhenExpression when : expression.getWhenExpressions()) {
            text.append(" ").append(visit(when, context));
        }
        if (Objects.nonNull(expression.getDefaultValue())) {
            text.append(" ELSE ").append(visit(expression.getDefaultValue(), context));
        }
        return text.append(" END").toString();
    }

    @Override
    public String visitSearchedCaseExpression(CaseExpression expression, C context) {
        // Both CASE forms share one writer, because only the presence of the operand tells them
        // apart.
        return visitCaseExpression(expression, context);
    }

    @Override
    public String visitWhenExpression(WhenExpression expression, C context) {
        return "WHEN " + visit(expression.getCondition(), context) + " THEN " + visit(expression.getResult(), context);
    }

    @Override
    public String visitCast(CastExpression expression, C context) {
        // The data type is written as held, not upper-cased or checked.
        return "CAST(" + visit(expression.getExpression(), context) + " AS " + expression.getDataType() + ")";
    }

    @Override
    public String visitFunction(FunctionExpression expression, C context) {
        // The function name is written as read, not upper-cased like the keywords.
        StringBuilder text = new StringBuilder(expression.getName()).append("(");
        if (expression.isDistinct()) {
            text.append("DISTINCT ");
        }
        // Arguments win over the star. Only an empty argument list with the star flag set gives
        // "count(*)", or "count(t.*)" for prefix "t".
        if (CollectionUtils.isNotEmpty(expression.getArguments())) {
            text.append(join(expression.getArguments(), context));
        } else if (expression.isHasStar()) {
            text.append(StringUtils.isEmpty(expression.getStarPrefix()) ? "*" : expression.getStarPrefix() + ".*");
        }
        text.append(")");
        // A dereference follows the closing parenthesis, as in "f(x).field".
        if (StringUtils.isNotEmpty(expression.getDereferenceIdentifier())) {
            text.append(".").append(expression.getDereferenceIdentifier());
        }
        if (Objects.nonNull(expression.getWindowExpression())) {
            // visitWindow returns either a bare window name or a parenthesised spec, giving "OVER
            // w" or "OVER (PARTITION BY ...)".
            text.append(" OVER ").append(visit(expression.getWindowExpression(), context));
        }
        return text.toString();
    }

    /**
     * A window given by name only (no partition or order, frame holding the name) is written as
     * that name, any other as "(PARTITION BY ... ORDER BY ... frame)".
     */
    @Override
    public String visitWindow(WindowExpression windowExpression, C context) {
        String frame = windowExpression.getWindowFrame();
        boolean noPartition = CollectionUtils.isEmpty(windowExpression.getPartitionBy());
        boolean noOrder = CollectionUtils.isEmpty(windowExpression.getOrderBy());
        // The regex ignores case and lets "." match newlines. A frame starting with ROWS or RANGE
        // plus whitespace is a frame clause, so it goes into the parentheses; any other non-empty
        // frame with no partition or order is a window name.
        if (noPartition && noOrder && StringUtils.isNotEmpty(frame) && !frame.matches("(?is)^(rows|range)\\s.*")) {
            return frame;
        }
        StringBuilder text = new StringBuilder();
        if (!noPartition) {
            text.append("PARTITION BY ").append(join(windowExpression.getPartitionBy(), context));
        }
        if (!noOrder) {
            // A separating space is added only when a clause already precedes, so no leading space
            // appears.
            if (text.length() > 0) {
                text.append(" ");
            }
            text.append("ORDER BY ").append(windowExpression.getOrderBy().stream()
                    .map(sortItem -> sortItem(sortItem, context)).collect(Collectors.joining(", ")));
        }
        if (StringUtils.isNotEmpty(frame)) {
            if (text.length() > 0) {
                text.append(" ");
            }
            text.append(frame);
        }
        // A window with no partition, order or frame comes out as "()".
        return "(" + text + ")";
    }

    /**
     * A subquery is written as the text it was read from.
     */
    @Override
    public String visitScopeExpression(ScopeExpression expression, C context) {
        // A node with no position gives empty text, so only the EXISTS keyword would be written.
        String text = Objects.isNull(expression.getPosition()) ? "" : expression.getPosition().getText();
        // NOT EXISTS is checked first, so it wins when both flags are set.
        if (expression.isHasNotExists()) {
            return "NOT EXISTS " + text;
        }
        if (expression.isHasExists()) {
            return "EXISTS " + text;
        }
        return text;
    }

    /**
     * A subquery in its caliber form: the text inside the outer parentheses is braced, so
     * "(select 1)" becomes "({select 1})", which the expression grammar reads as one braced query.
     * Text already braced is kept; text without a leading parenthesis is only parenthesised.
     */
    protected String semanticScopeExpression(ScopeExpression expression) {
        String text = Objects.isNull(expression.getPosition()) ? "" : expression.getPosition().getText();
        // This check comes first so text that is already braced is not wrapped a second time.
        if (text.startsWith("({")) {
            return text;
        }
        if (text.startsWith("(") && text.endsWith(")")) {
            return "({" + text.substring(1, text.length() - 1) + "})";
        }
        // Text without a leading "(" is wrapped as is; for example "select 1" gives "(select 1)".
        return "(" + text + ")";
    }

    @Override
    public String visitUnsupportedExpression(UnsupportedExpression expression, C context) {
        // The source text is written as it was read; a node with no position gives an empty
        // string.
        return Objects.isNull(expression.getPosition()) ? "" : expression.getPosition().getText();
    }

    @Override
    public String visitArrayExpression(ArrayExpression expression, C context) {
        // Elements are comma-joined, so an empty array gives "ARRAY[]".
        return "ARRAY[" + join(expression.getArguments(), context) + "]";
    }

    @Override
    public String visitArrowheadExpression(ArrowheadExpression expression, C context) {
        // The arrow type's own text is the operator, at level 5, between comparisons and bitwise
        // operators.
        return binary(expression, expression.getLeft(), expression.getArrowheadType(), expression.getRight(), context);
    }

    @Override
    public String visitAtTimeZoneExpression(AtTimeZoneExpression expression, C context) {
        // The value must reach level 12, so "(a + b) AT ..." is parenthesised while a nested AT
        // TIME ZONE value is not; the time zone specifier is written as held.
        return operand(expression.getValue(), precedence(expression), context) + " AT " + expression.getTimeZoneSpecifier();
    }

    @Override
    public String visitLambdaExpression(LambdaExpression expression, C context) {
        String parameters = join(expression.getLeft(), context);
        // Exactly one parameter is written bare, as in "x -> ..."; zero or several are
        // parenthesised, as in "() -> ..." or "(x, y) -> ...".
        if (expression.getLeft().size() != 1) {
            parameters = "(" + parameters + ")";
        }
        return parameters + " -> " + visit(expression.getRight(), context);
    }

    @Override
    public String visitSubScriptExpression(SubScriptExpression expression, C context) {
        // The base value is visited directly with no precedence check, so it never gets
        // parentheses here.
        return visit(expression.getValue(), context) + "[" + visit(expression.getIndex(), context) + "]";
    }

    @Override
    public String visitSubStringExpression(SubStringExpression expression, C context) {
        StringBuilder text = new StringBuilder("SUBSTRING(").append(visit(expression.getBaseExpression(), context))
                .append(", ").append(visit(expression.getFromExpression(), context));
        // The length argument is optional; without it only the start position follows the base
        // string.
        if (Objects.nonNull(expression.getForExpression())) {
            text.append(", ").append(visit(expression.getForExpression(), context));
        }
        return text.append(")").toString();
    }

    @Override
    public String visitReservedKeywordForFunctionExpression(ReservedKeywordForFunctionExpression expression, C context) {
        // Only the keyword is written, with no parentheses or arguments.
        return expression.getFunctionName();
    }

    @Override
    public String visitExtractExpression(ExtractExpression expression, C context) {
        return "EXTRACT(" + visit(expression.getIdentifier(), context) + " FROM " + visit(expression.getValue(), context) + ")";
    }

    @Override
    public String visitTypeConstructorExpression(TypeConstructorExpression expression, C context) {
        // The type keyword comes first, then the literal's text, as in a typed literal.
        return expression.getType() + " " + visit(expression.getIdentifier(), context);
    }

    @Override
    public String visitPositionExpression(PositionExpression expression, C context) {
        return "POSITION(" + visit(expression.getLeft(), context) + " IN " + visit(expression.getRight(), context) + ")";
    }

    @Override
    public String visitRowConstructorExpression(RowConstructorExpression expression, C context) {
        // The ROW flag picks "ROW(a, b)" over the bare "(a, b)".
        return (expression.isHasRow() ? "ROW(" : "(") + join(expression.getExpressions(), context) + ")";
    }

    @Override
    public String visitFilterExpression(FilterExpression expression, C context) {
        // Only the filter clause is written here; it is expected to follow the aggregate call it
        // belongs to.
        return "FILTER (WHERE " + visit(expression.getFilter(), context) + ")";
    }

    @Override
    public String visitNamedExpression(NamedExpression expression, C context) {
        // The alias is also visited, so a subclass that overrides identifiers also changes how
        // aliases are written.
        return visit(expression.getExpression(), context) + " AS " + visit(expression.getAlias(), context);
    }

    @Override
    public String visitTrimExpression(TrimExpression expression, C context) {
        StringBuilder text = new StringBuilder("TRIM(");
        // FROM is written only when a trim option or a trim string is present: "TRIM(BOTH 'x' FROM
        // s)" but "TRIM(s)".
        if (StringUtils.isNotEmpty(expression.getTrimOption()) || Objects.nonNull(expression.getTrimStr())) {
            if (StringUtils.isNotEmpty(expression.getTrimOption())) {
                text.append(expression.getTrimOption()).append(" ");
            }
            if (Objects.nonNull(expression.getTrimStr())) {
                text.append(visit(expression.getTrimStr(), context)).append(" ");
            }
            text.append("FROM ");
        }
        return text.append(visit(expression.getSrcStr(), context)).append(")").toString();
    }

    @Override
    public String visitOverlayExpression(OverlayExpression expression, C context) {
        StringBuilder text = new StringBuilder("OVERLAY(").append(visit(expression.getInput(), context))
                .append(" PLACING ").append(visit(expression.getReplace(), context))
                .append(" FROM ").append(visit(expression.getExpressionPosition(), context));
        // The FOR part is optional; without a length the text ends after the FROM position.
        if (Objects.nonNull(expression.getLength())) {
            text.append(" FOR ").append(visit(expression.getLength(), context));
        }
        return text.append(")").toString();
    }

    @Override
    public String visitSetOperationExpression(SetOperationExpression expression, C context) {
        // The first argument is read unguarded, so the argument list must not be empty.
        StringBuilder text = new StringBuilder(visit(expression.getArguments().get(0), context));
        for (int i = 1; i < expression.getArguments().size(); i++) {
            // Operator i - 1 sits between arguments i - 1 and i, so there must be one fewer
            // operator than arguments; [a, b, c] with [UNION, EXCEPT] gives "a UNION b EXCEPT c".
            text.append(" ").append(expression.getSetOperators().get(i - 1)).append(" ")
                    .append(visit(expression.getArguments().get(i), context));
        }
        return text.toString();
    }

    @Override
    public String visitCoalesceExpression(CoalesceExpression expression, C context) {
        // The function name is written in lower case here, unlike the keywords written elsewhere.
        return "coalesce(" + join(expression.getArguments(), context) + ")";
    }

    protected String join(List<? extends BaseExpression> expressions, C context) {
        // Items are joined with ", "; an empty list gives an empty string.
        return expressions.stream().map(expression -> visit(expression, context)).collect(Collectors.joining(", "));
    }

    private String sortItem(SortItem sortItem, C context) {
        String key = visit(sortItem.getSortKey(), context);
        // An ordering of NONE, meaning none was written, leaves the key without ASC or DESC.
        switch (sortItem.getOrdering()) {
            case ASCENDING:
                return key + " ASC";
            case DESCENDING:
                return key + " DESC";
            default:
                return key;
        }
    }

    private String binary(BaseExpression expression, BaseExpression left, String operator, BaseExpression right, C context) {
        int precedence = precedence(expression);
        // operators group to the left, so an operand of the same level on the right keeps its parentheses
        int rightPrecedence = expression instanceof LogicalBinaryExpression ? precedence : precedence + 1;
        // The left operand needs only the parent's own level, so "a - b - c" stays bare, while the
        // right one needs one more, so a - (b - c) keeps "a - (b - c)".
        return operand(left, precedence, context) + " " + operator + " " + operand(right, rightPrecedence, context);
    }

    private String operand(BaseExpression operand, int minPrecedence, C context) {
        String text = visit(operand, context);
        // Only a strictly lower level is parenthesised; an equal level stays bare, which is why
        // binary raises the minimum for right operands.
        return precedence(operand) < minPrecedence ? "(" + text + ")" : text;
    }

    private static boolean isPatternMatch(ExpressionType type) {
        // Exactly these five types take NOT between the operands rather than before the whole
        // comparison.
        return type == ExpressionType.LIKE || type == ExpressionType.ILIKE || type == ExpressionType.RLIKE
                || type == ExpressionType.REGEXP || type == ExpressionType.SIMILAR_TO;
    }

    /**
     * Binding strength of an expression's outermost operator, higher binds tighter.
     */
    private static int precedence(BaseExpression expression) {
        // Levels rise from OR (1) through AND, NOT, comparisons, arrows, the bitwise operators,
        // additive and multiplicative arithmetic, unary sign and AT TIME ZONE, up to 13. In "a + b
        // * c" the right child has level 10, which meets the minimum 10, so it stays bare, whereas
        // "(a + b) * c" keeps its parentheses because the left child's 9 is below 10.
        if (expression instanceof LogicalBinaryExpression) {
            return expression.getExpressionType() == ExpressionType.OR ? 1 : 2;
        }
        if (expression instanceof NotExpression) {
            return 3;
        }
        if (expression instanceof ComparisonExpression || expression instanceof ComparisonRangeExpression
                || expression instanceof BetweenExpression || expression instanceof FixedPostExpression
                || expression instanceof DistinctFromExpression) {
            return 4;
        }
        if (expression instanceof ArrowheadExpression) {
            return 5;
        }
        if (expression instanceof ArithmeticBinaryExpression) {
            switch (expression.getExpressionType()) {
                case BITWISEOR:
                    return 6;
                case BITWISEXOR:
                    return 7;
                case AMPERSAND:
                    return 8;
                case PLUS:
                case MINUS:
                    return 9;
                default:
                    // Any arithmetic operator not listed above falls into this top binary level.
                    return 10;
            }
        }
        if (expression instanceof ConcatExpression) {
            return 9;
        }
        if (expression instanceof ArithmeticUnaryExpression) {
            return 11;
        }
        if (expression instanceof AtTimeZoneExpression) {
            return 12;
        }
        // Identifiers, literals, functions, casts, subqueries and every other node kind get the
        // top level, so operand never wraps them in parentheses.
        return 13;
    }
}
