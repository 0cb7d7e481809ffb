/*
 * Walks an expression parse tree bottom-up. Each visit method builds its operands through expr,
 * which goes back through the ANTLR visit dispatch and casts the result to BaseExpression, then
 * wraps them in one AST node. All positions come from the shared position helpers, which take text
 * from the parser context's token stream when it has one, and otherwise from the raw input.
 * EXISTS, IN (subquery) and scalar subqueries hold UnsupportedScope, so no nested query is parsed
 * here. The visitor keeps no per-call state, so one instance can visit several trees.
 */
package com.rallavex.bigmeta.parse.build.antlr.expression;

import com.rallavex.bigmeta.base.antlr.expression.gen.ExpressionParser;
import com.rallavex.bigmeta.base.antlr.expression.gen.ExpressionParserBaseVisitor;
import com.rallavex.bigmeta.parse.ast.NodePosition;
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
import com.rallavex.bigmeta.parse.ast.scope.UnsupportedScope;
import com.rallavex.bigmeta.parse.ast.selectClause.SortItem;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.model.ParserOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Turns an expression-grammar parse tree into the project's expression AST (BaseExpression).
 * Every node carries the source text it was read from as its position text; parentheses leave
 * no node of their own. Subqueries, which a caliber holds as "({...})" text, become
 * ScopeExpressions without a scope of their own.
 */
public class ExpressionAntlrNodeVisitor extends ExpressionParserBaseVisitor<Object> {

    /**
     * Its token stream, when set, supplies each node's text with hidden tokens included; when it
     * is null, text is cut from the character stream instead.
     */
    private final ExpressionParserContext parserContext;

    private final ParserOptions parserOptions;

    public ExpressionAntlrNodeVisitor(ExpressionParserContext parserContext, ParserOptions parserOptions) {
        this.parserContext = parserContext;
        this.parserOptions = parserOptions;
    }

    @Override
    public Object visitExpression(ExpressionParser.ExpressionContext ctx) {
        // A lone boolean expression is returned without a wrapper, so most expressions never
        // produce a SetOperationExpression.
        List<BaseExpression> arguments = ctx.booleanExpression().stream().map(this::expr).collect(Collectors.toList());
        if (arguments.size() == 1) {
            return arguments.get(0);
        }
        // An operator context with one child has no quantifier and gives just its upper-cased
        // keyword; otherwise the keyword and ALL/DISTINCT are joined by one space, e.g. "union
        // all" becomes "UNION ALL". The operators are listed in the order the grammar gives them,
        // next to the operands.
        List<String> setOperators = ctx.setOperatorWithAllOrDistinct().stream()
                .map(op -> op.getChildCount() == 1 ? upper(op.setOperator()) : upper(op.setOperator()) + " " + upper(op.allOrDistinct()))
                .collect(Collectors.toList());
        return new SetOperationExpression(position(ctx), arguments, setOperators);
    }

    // ---------------------------------------------------------------- boolean expressions

    @Override
    public Object visitLogicalNot(ExpressionParser.LogicalNotContext ctx) {
        // Only the operand after NOT is built; the node spans the whole NOT expression.
        return new NotExpression(position(ctx), expr(ctx.booleanExpression()));
    }

    @Override
    public Object visitExists(ExpressionParser.ExistsContext ctx) {
        // The position covers only the parentheses, LEFT_PAREN to RIGHT_PAREN, not the EXISTS
        // keyword. The subquery inside is not parsed, so the scope is UnsupportedScope and
        // hasExists marks the EXISTS form.
        return ScopeExpression.builder()
                .nodePosition(position(ctx.LEFT_PAREN().getSymbol(), ctx.RIGHT_PAREN().getSymbol()))
                .type(ExpressionType.EXISTS)
                .scope(UnsupportedScope.of())
                .hasExists(true)
                .build();
    }

    @Override
    public Object visitLogicalBinary(ExpressionParser.LogicalBinaryContext ctx) {
        // Any operator token other than AND is taken as OR.
        ExpressionType type = ctx.operator.getType() == ExpressionParser.AND ? ExpressionType.AND : ExpressionType.OR;
        return new LogicalBinaryExpression(position(ctx), type, expr(ctx.left), expr(ctx.right));
    }

    @Override
    public Object visitPredicated(ExpressionParser.PredicatedContext ctx) {
        // The value is built first in every case. Without a predicate it is returned alone, so a
        // plain value expression adds no node.
        BaseExpression value = expr(ctx.valueExpression());
        ExpressionParser.PredicateContext predicate = ctx.predicate();
        if (predicate == null) {
            return value;
        }
        // Each predicate node below spans the whole predicated context, value included.
        NodePosition position = position(ctx);
        if (predicate instanceof ExpressionParser.BetweenContext) {
            ExpressionParser.BetweenContext between = (ExpressionParser.BetweenContext) predicate;
            // NOT is read from the predicate itself, so "x NOT BETWEEN a AND b" sets the flag on a
            // single node instead of wrapping it in a NotExpression.
            return new BetweenExpression(position, ExpressionType.BETWEEN, value, expr(between.upper), expr(between.lower),
                    between.NOT() != null);
        }
        if (predicate instanceof ExpressionParser.InListContext) {
            ExpressionParser.InListContext in = (ExpressionParser.InListContext) predicate;
            // NOT both chooses NOT_IN and sets the negation flag. Each item in the list becomes
            // one condition, in written order.
            return new ComparisonRangeExpression(position, in.NOT() != null ? ExpressionType.NOT_IN : ExpressionType.IN, value,
                    in.booleanExpression().stream().map(this::expr).collect(Collectors.toList()), in.NOT() != null);
        }
        if (predicate instanceof ExpressionParser.InSubqueryContext) {
            ExpressionParser.InSubqueryContext in = (ExpressionParser.InSubqueryContext) predicate;
            // The subquery is not built; a SCOPE expression spanning its parentheses is the only
            // condition. This lets IN (subquery) and IN (list) share ComparisonRangeExpression.
            BaseExpression subquery = ScopeExpression.builder()
                    .nodePosition(position(in.LEFT_PAREN().getSymbol(), in.RIGHT_PAREN().getSymbol()))
                    .type(ExpressionType.SCOPE)
                    .scope(UnsupportedScope.of())
                    .build();
            List<BaseExpression> conditions = new ArrayList<>();
            conditions.add(subquery);
            return new ComparisonRangeExpression(position, in.NOT() != null ? ExpressionType.NOT_IN : ExpressionType.IN, value,
                    conditions, in.NOT() != null);
        }
        if (predicate instanceof ExpressionParser.RlikeContext) {
            ExpressionParser.RlikeContext rlike = (ExpressionParser.RlikeContext) predicate;
            // The kind token tells RLIKE from REGEXP; any kind other than RLIKE yields REGEXP.
            ExpressionType type = rlike.kind.getType() == ExpressionParser.RLIKE ? ExpressionType.RLIKE : ExpressionType.REGEXP;
            return new ComparisonExpression(position, type, value, expr(rlike.pattern), rlike.NOT() != null);
        }
        if (predicate instanceof ExpressionParser.LikeQuantifierContext) {
            ExpressionParser.LikeQuantifierContext like = (ExpressionParser.LikeQuantifierContext) predicate;
            // For LIKE with ANY/ALL/SOME, every pattern becomes a condition. The quantifier's text
            // is upper-cased and looked up as a RangeType constant, e.g. "any" is looked up as
            // "ANY", so a quantifier with no matching constant makes valueOf throw
            // IllegalArgumentException.
            ComparisonRangeExpression range = new ComparisonRangeExpression(position, likeType(like.kind), value,
                    like.booleanExpression().stream().map(this::expr).collect(Collectors.toList()), like.NOT() != null);
            range.setRangeType(ComparisonRangeExpression.RangeType.valueOf(like.quantifier.getText().toUpperCase(Locale.ROOT)));
            return range;
        }
        if (predicate instanceof ExpressionParser.LikeContext) {
            ExpressionParser.LikeContext like = (ExpressionParser.LikeContext) predicate;
            return new ComparisonExpression(position, likeType(like.kind), value, expr(like.pattern), like.NOT() != null);
        }
        if (predicate instanceof ExpressionParser.IsPredicateContext) {
            ExpressionParser.IsPredicateContext is = (ExpressionParser.IsPredicateContext) predicate;
            ExpressionType type;
            // TRUE, FALSE and UNKNOWN map to their IS_ types; any other kind token gives IS_NULL.
            switch (is.kind.getType()) {
                case ExpressionParser.TRUE:
                    type = ExpressionType.IS_TRUE;
                    break;
                case ExpressionParser.FALSE:
                    type = ExpressionType.IS_FALSE;
                    break;
                case ExpressionParser.UNKNOWN:
                    type = ExpressionType.IS_UNKNOWN;
                    break;
                default:
                    type = ExpressionType.IS_NULL;
            }
            return new FixedPostExpression(position, type, value, is.NOT() != null);
        }
        // Any predicate not matched above is cast to DistinctFromContext. Another predicate
        // alternative reaching this line throws ClassCastException, so each one needs a branch
        // above.
        ExpressionParser.DistinctFromContext distinctFrom = (ExpressionParser.DistinctFromContext) predicate;
        return new DistinctFromExpression(position, value, expr(distinctFrom.right), distinctFrom.NOT() != null);
    }

    // ---------------------------------------------------------------- value expressions

    @Override
    public Object visitValueExpressionDefault(ExpressionParser.ValueExpressionDefaultContext ctx) {
        // The primary expression's node is returned as is; this level adds nothing.
        return visit(ctx.primaryExpression());
    }

    @Override
    public Object visitArithmeticUnary(ExpressionParser.ArithmeticUnaryContext ctx) {
        ExpressionType type;
        // MINUS and PLUS map to the prefix types; any other operator token is taken as TILDE.
        switch (ctx.operator.getType()) {
            case ExpressionParser.MINUS:
                type = ExpressionType.MINUS_PREFIX;
                break;
            case ExpressionParser.PLUS:
                type = ExpressionType.PLUS_PREFIX;
                break;
            default:
                type = ExpressionType.TILDE;
        }
        return new ArithmeticUnaryExpression(position(ctx), type, expr(ctx.valueExpression()));
    }

    @Override
    public Object visitTypeCast(ExpressionParser.TypeCastContext ctx) {
        // The target type is kept as its source text, with hidden tokens included, not as a parsed
        // type.
        return new CastExpression(position(ctx), expr(ctx.valueExpression()), text(ctx.dataType()));
    }

    @Override
    public Object visitArithmeticBinary(ExpressionParser.ArithmeticBinaryContext ctx) {
        // Both operands are built before the operator is looked at. || becomes a ConcatExpression,
        // not an arithmetic node, and any operator token not listed falls to BITWISEOR.
        NodePosition position = position(ctx);
        BaseExpression left = expr(ctx.left);
        BaseExpression right = expr(ctx.right);
        switch (ctx.operator.getType()) {
            case ExpressionParser.CONCAT_PIPE:
                return new ConcatExpression(position, left, right);
            case ExpressionParser.ASTERISK:
                return new ArithmeticBinaryExpression(position, ExpressionType.MULTIPLY, left, right);
            case ExpressionParser.SLASH:
                return new ArithmeticBinaryExpression(position, ExpressionType.DIVIDE, left, right);
            case ExpressionParser.PERCENT:
                return new ArithmeticBinaryExpression(position, ExpressionType.MOD, left, right);
            case ExpressionParser.DIV:
                return new ArithmeticBinaryExpression(position, ExpressionType.DIV, left, right);
            case ExpressionParser.PLUS:
                return new ArithmeticBinaryExpression(position, ExpressionType.PLUS, left, right);
            case ExpressionParser.MINUS:
                return new ArithmeticBinaryExpression(position, ExpressionType.MINUS, left, right);
            case ExpressionParser.AMPERSAND:
                return new ArithmeticBinaryExpression(position, ExpressionType.AMPERSAND, left, right);
            case ExpressionParser.HAT:
                return new ArithmeticBinaryExpression(position, ExpressionType.BITWISEXOR, left, right);
            default:
                return new ArithmeticBinaryExpression(position, ExpressionType.BITWISEOR, left, right);
        }
    }

    @Override
    public Object visitArrow(ExpressionParser.ArrowContext ctx) {
        // The arrow's text is kept as written, so different arrow forms stay distinct in the node.
        return new ArrowheadExpression(position(ctx), expr(ctx.left), expr(ctx.right), ctx.arrowType().getText());
    }

    @Override
    public Object visitComparison(ExpressionParser.ComparisonContext ctx) {
        ExpressionType type;
        // The type comes from the first child token of comparisonOperator, so an operator made of
        // several tokens is classed by its first token only. Any token not listed gives NSEQ.
        switch (((TerminalNode) ctx.comparisonOperator().getChild(0)).getSymbol().getType()) {
            case ExpressionParser.EQ:
                type = ExpressionType.EQUALS;
                break;
            case ExpressionParser.NEQ:
                type = ExpressionType.EQUAL_NS;
                break;
            case ExpressionParser.NEQJ:
                type = ExpressionType.NOT_EQUALS;
                break;
            case ExpressionParser.LT:
                type = ExpressionType.LESS_THAN;
                break;
            case ExpressionParser.LTE:
                type = ExpressionType.LESS_THAN_OR_EQUAL;
                break;
            case ExpressionParser.GT:
                type = ExpressionType.GREATER_THAN;
                break;
            case ExpressionParser.GTE:
                type = ExpressionType.GREATER_THAN_OR_EQUAL;
                break;
            default:
                type = ExpressionType.NSEQ;
        }
        // The negation flag is always false for comparisons built here.
        return new ComparisonExpression(position(ctx), type, expr(ctx.left), expr(ctx.right), false);
    }

    @Override
    public Object visitAtTimeZone(ExpressionParser.AtTimeZoneContext ctx) {
        // The time zone is kept as source text, not as an expression.
        return new AtTimeZoneExpression(position(ctx), expr(ctx.valueExpression()), text(ctx.timeZone()));
    }

    // ---------------------------------------------------------------- primary expressions

    @Override
    public Object visitCurrentLike(ExpressionParser.CurrentLikeContext ctx) {
        // The keyword is stored with its written text, e.g. CURRENT_DATE, and takes no arguments.
        return new ReservedKeywordForFunctionExpression(position(ctx), text(ctx));
    }

    @Override
    public Object visitTimestampadd(ExpressionParser.TimestampaddContext ctx) {
        // The unit becomes a literal of its text and is the first argument, followed by the amount
        // and the timestamp. For example, TIMESTAMPADD(DAY, 1, ts) gives a function named by the
        // written name token, with arguments DAY, 1 and ts.
        return function(ctx, ctx.name.getText(), unit(ctx.unit), expr(ctx.unitsAmount), expr(ctx.timestamp));
    }

    @Override
    public Object visitTimestampdiff(ExpressionParser.TimestampdiffContext ctx) {
        return function(ctx, ctx.name.getText(), unit(ctx.unit), expr(ctx.startTimestamp), expr(ctx.endTimestamp));
    }

    @Override
    public Object visitSearchedCase(ExpressionParser.SearchedCaseContext ctx) {
        // A searched CASE has no operand (null), and the else branch is null when it is not
        // written.
        return new CaseExpression(position(ctx), ExpressionType.CASE, null, whens(ctx.whenClause()),
                ctx.elseExpression == null ? null : expr(ctx.elseExpression));
    }

    @Override
    public Object visitSimpleCase(ExpressionParser.SimpleCaseContext ctx) {
        // A simple CASE keeps the value being compared as its operand; each WHEN condition is
        // compared against it.
        return new CaseExpression(position(ctx), ExpressionType.CASE, expr(ctx.value), whens(ctx.whenClause()),
                ctx.elseExpression == null ? null : expr(ctx.elseExpression));
    }

    @Override
    public Object visitCast(ExpressionParser.CastContext ctx) {
        // As with the :: form, the target type is kept as text; the operand may be any boolean
        // expression.
        return new CastExpression(position(ctx), expr(ctx.booleanExpression()), text(ctx.dataType()));
    }

    @Override
    public Object visitStruct(ExpressionParser.StructContext ctx) {
        // The function name is the STRUCT token as written, case kept, and its arguments stay in
        // written order.
        return function(ctx, ctx.STRUCT().getText(), ctx.argument.stream().map(this::expr).toArray(BaseExpression[]::new));
    }

    @Override
    public Object visitFirst(ExpressionParser.FirstContext ctx) {
        // The FIRST, LAST and ANY_VALUE forms all become a one-argument function named by their
        // keyword text as written.
        return function(ctx, ctx.FIRST().getText(), expr(ctx.booleanExpression()));
    }

    @Override
    public Object visitAny_value(ExpressionParser.Any_valueContext ctx) {
        return function(ctx, ctx.ANY_VALUE().getText(), expr(ctx.booleanExpression()));
    }

    @Override
    public Object visitLast(ExpressionParser.LastContext ctx) {
        return function(ctx, ctx.LAST().getText(), expr(ctx.booleanExpression()));
    }

    @Override
    public Object visitPosition(ExpressionParser.PositionContext ctx) {
        // The substring being sought is stored first, then the string that is searched.
        return new PositionExpression(position(ctx), expr(ctx.substr), expr(ctx.str));
    }

    @Override
    public Object visitConstantDefault(ExpressionParser.ConstantDefaultContext ctx) {
        // Constants are dispatched to their own literal visits; no wrapper node is added.
        return visit(ctx.constant());
    }

    @Override
    public Object visitStar(ExpressionParser.StarContext ctx) {
        // A bare * has no prefix; t.* keeps the qualified name's source text as its prefix.
        if (ctx.qualifiedName() == null) {
            return new AllColumnsExpression(position(ctx));
        }
        return new AllColumnsExpression(position(ctx), text(ctx.qualifiedName()));
    }

    @Override
    public Object visitRowConstructor(ExpressionParser.RowConstructorContext ctx) {
        // Each field is built through visitNamedExpression, so a field with an alias becomes a
        // NamedExpression. The flag records whether the ROW keyword was written.
        return new RowConstructorExpression(position(ctx),
                ctx.namedExpression().stream().map(this::expr).collect(Collectors.toList()), ctx.ROW() != null);
    }

    @Override
    public Object visitArrayExpression(ExpressionParser.ArrayExpressionContext ctx) {
        return new ArrayExpression(position(ctx), ctx.booleanExpression().stream().map(this::expr).collect(Collectors.toList()));
    }

    @Override
    public Object visitSubqueryExpression(ExpressionParser.SubqueryExpressionContext ctx) {
        // The position covers the whole context, parentheses included. The query inside is not
        // parsed.
        return ScopeExpression.builder()
                .nodePosition(position(ctx))
                .type(ExpressionType.SCOPE)
                .scope(UnsupportedScope.of())
                .build();
    }

    @Override
    public Object visitSubstring(ExpressionParser.SubstringContext ctx) {
        // FOR length is optional and is only set when written, so a two-argument SUBSTRING leaves
        // it unset.
        SubStringExpression substring = new SubStringExpression(position(ctx), expr(ctx.str), expr(ctx.pos));
        if (ctx.len != null) {
            substring.setForExpression(expr(ctx.len));
        }
        return substring;
    }

    @Override
    public Object visitTrim(ExpressionParser.TrimContext ctx) {
        // The trim string and the option (e.g. "leading", stored as "LEADING") are both optional
        // and are set only when written.
        TrimExpression trim = new TrimExpression(position(ctx), expr(ctx.srcStr));
        if (ctx.trimStr != null) {
            trim.setTrimStr(expr(ctx.trimStr));
        }
        if (ctx.trimOption != null) {
            trim.setTrimOption(ctx.trimOption.getText().toUpperCase(Locale.ROOT));
        }
        return trim;
    }

    @Override
    public Object visitOverlay(ExpressionParser.OverlayContext ctx) {
        // The length is optional and is set only when written.
        OverlayExpression overlay = new OverlayExpression(position(ctx), expr(ctx.input), expr(ctx.replace), expr(ctx.pos));
        if (ctx.len != null) {
            overlay.setLength(expr(ctx.len));
        }
        return overlay;
    }

    @Override
    public Object visitExtract(ExpressionParser.ExtractContext ctx) {
        // The field is kept as a one-part identifier of its written text, not as a literal.
        return new ExtractExpression(position(ctx), identifier(ctx.field, ctx.field.getText()), expr(ctx.source));
    }

    /**
     * PERCENTILE_CONT(p) WITHIN GROUP (ORDER BY x) reads as the function of p and x.
     */
    @Override
    public Object visitPercentile(ExpressionParser.PercentileContext ctx) {
        // Only the sort item's expression becomes the second argument; its ASC/DESC ordering is
        // not kept.
        FunctionExpression function = function(ctx, ctx.name.getText(), expr(ctx.percentage),
                expr(ctx.sortItem().booleanExpression()));
        if (ctx.windowSpec() != null) {
            // A window spec visits to either a WindowRef or a WindowDef, and both return a
            // WindowExpression, so the cast holds.
            function.setWindowExpression((WindowExpression) visit(ctx.windowSpec()));
        }
        return function;
    }

    @Override
    public Object visitFunctionCall(ExpressionParser.FunctionCallContext ctx) {
        // The name is taken as source text, so a qualified name keeps its dots and any spacing
        // between tokens.
        String name = text(ctx.functionName());
        List<BaseExpression> arguments = ctx.argument.stream().map(this::expr).collect(Collectors.toList());
        // COALESCE, matched in any case, gets its own node only when it has no window and no
        // ALL/DISTINCT; with either one it stays an ordinary function.
        if ("coalesce".equalsIgnoreCase(name) && ctx.windowSpec() == null && ctx.setQuantifier() == null) {
            return new CoalesceExpression(position(ctx), arguments);
        }
        WindowExpression window = ctx.windowSpec() == null ? null : (WindowExpression) visit(ctx.windowSpec());
        FunctionExpression function = new FunctionExpression(position(ctx), ExpressionType.FUNCTION, name, arguments, window);
        // Only DISTINCT marks the function; an explicit ALL leaves it as the default.
        if (ctx.setQuantifier() != null && ctx.setQuantifier().DISTINCT() != null) {
            function.setDistinct(true);
        }
        // A single star argument, as in count(*) or count(t.*), sets hasStar and copies the star's
        // prefix onto the function.
        if (arguments.size() == 1 && arguments.get(0) instanceof AllColumnsExpression) {
            function.setHasStar(true);
            function.setStarPrefix(((AllColumnsExpression) arguments.get(0)).getPrefix());
        }
        return function;
    }

    @Override
    public Object visitLambda(ExpressionParser.LambdaContext ctx) {
        // The parameters are either one bare identifier or a parenthesized list, and become
        // one-part identifiers in written order. The body is built after them.
        List<BaseExpression> parameters = new ArrayList<>();
        if (ctx.identifier() != null) {
            parameters.add(identifier(ctx.identifier(), ctx.identifier().getText()));
        } else {
            for (ExpressionParser.IdentifierContext identifier : ctx.identifierList().identifierSeq().identifier()) {
                parameters.add(identifier(identifier, identifier.getText()));
            }
        }
        return new LambdaExpression(position(ctx), parameters, expr(ctx.booleanExpression()));
    }

    @Override
    public Object visitSubscript(ExpressionParser.SubscriptContext ctx) {
        // The indexed value and the index expression are both built in full, so the index may be
        // any expression.
        return new SubScriptExpression(position(ctx), expr(ctx.value), expr(ctx.index));
    }

    @Override
    public Object visitColumnReference(ExpressionParser.ColumnReferenceContext ctx) {
        // The identifier's text is used raw, so quotes or backticks stay in the name.
        return identifier(ctx, ctx.identifier().getText());
    }

    /**
     * a.b.c stays one identifier (name c, prefix a.b); a field of anything else is kept as the
     * dereference of a function result.
     */
    @Override
    public Object visitDereference(ExpressionParser.DereferenceContext ctx) {
        // Nested dereferences flatten into one identifier. For a.b.c, the base a gives [a], then
        // a.b gives [a, b] and a.b.c gives [a, b, c], with name c and prefix a.b; each new node
        // spans the whole dereference.
        BaseExpression base = expr(ctx.base);
        String field = ctx.fieldName.getText();
        if (base instanceof IdentifierExpression) {
            IdentifierExpression identifier = (IdentifierExpression) base;
            List<String> parts = new ArrayList<>();
            if (identifier.getPrefixPart() != null) {
                parts.addAll(identifier.getPrefixPart());
            }
            parts.add(identifier.getName());
            parts.add(field);
            return new IdentifierExpression(position(ctx), ExpressionType.IDENTIFIER, parts);
        }
        // A field on a function result is stored on that function, which is returned with its
        // position widened, e.g. f(x).y. A second field, as in f(x).y.z, finds one already set and
        // yields UnsupportedExpression.
        if (base instanceof FunctionExpression && ((FunctionExpression) base).getDereferenceIdentifier() == null) {
            ((FunctionExpression) base).setDereferenceIdentifier(field);
            base.setPosition(position(ctx));
            return base;
        }
        return UnsupportedExpression.of();
    }

    @Override
    public Object visitParenthesizedExpression(ExpressionParser.ParenthesizedExpressionContext ctx) {
        // The inner node keeps its own position, so its text does not include the parentheses.
        return visit(ctx.booleanExpression());
    }

    // ---------------------------------------------------------------- constants

    @Override
    public Object visitNullLiteral(ExpressionParser.NullLiteralContext ctx) {
        // Every literal kind stores its source text as written, with quotes and prefixes kept, and
        // no value is parsed.
        return literal(ctx);
    }

    @Override
    public Object visitParameterLiteral(ExpressionParser.ParameterLiteralContext ctx) {
        return literal(ctx);
    }

    @Override
    public Object visitIntervalLiteral(ExpressionParser.IntervalLiteralContext ctx) {
        return literal(ctx);
    }

    @Override
    public Object visitTypeConstructor(ExpressionParser.TypeConstructorContext ctx) {
        // The string literal keeps its quotes; the type is the identifier's raw text.
        return new TypeConstructorExpression(position(ctx), literal(ctx.stringLit()), ctx.identifier().getText());
    }

    @Override
    public Object visitNumericLiteral(ExpressionParser.NumericLiteralContext ctx) {
        return literal(ctx);
    }

    @Override
    public Object visitBooleanLiteral(ExpressionParser.BooleanLiteralContext ctx) {
        return literal(ctx);
    }

    @Override
    public Object visitStringLiteral(ExpressionParser.StringLiteralContext ctx) {
        return literal(ctx);
    }

    // ---------------------------------------------------------------- clauses

    @Override
    public Object visitNamedExpression(ExpressionParser.NamedExpressionContext ctx) {
        // Without an alias the bare expression is returned, so only aliased items produce a
        // NamedExpression.
        BaseExpression expression = expr(ctx.booleanExpression());
        if (ctx.name == null) {
            return expression;
        }
        return new NamedExpression(position(ctx), expression, identifier(ctx.name, ctx.name.getText()));
    }

    @Override
    public Object visitWindowRef(ExpressionParser.WindowRefContext ctx) {
        // A reference to a named window has empty partition and order lists, and the window's name
        // is stored in the frame field.
        WindowExpression window = new WindowExpression(position(ctx), ExpressionType.WINDOW, new ArrayList<>(), new ArrayList<>());
        window.setWindowFrame(ctx.name.getText());
        return window;
    }

    @Override
    public Object visitWindowDef(ExpressionParser.WindowDefContext ctx) {
        // Partition expressions and sort items keep their written order. The frame, when present,
        // is stored as source text.
        List<BaseExpression> partitionBy = ctx.partition.stream().map(this::expr).collect(Collectors.toList());
        List<SortItem> orderBy = ctx.sortItem().stream().map(this::sortItem).collect(Collectors.toList());
        WindowExpression window = new WindowExpression(position(ctx), ExpressionType.WINDOW, partitionBy, orderBy);
        if (ctx.windowFrame() != null) {
            window.setWindowFrame(text(ctx.windowFrame()));
        }
        return window;
    }

    // ---------------------------------------------------------------- helpers

    private BaseExpression expr(ParserRuleContext ctx) {
        // The dispatch result is cast without a check, so every visit reached through here has to
        // return a BaseExpression, or a ClassCastException follows.
        return (BaseExpression) visit(ctx);
    }

    private SortItem sortItem(ExpressionParser.SortItemContext ctx) {
        // With no ordering written, the result is NONE; any written ordering other than ASC counts
        // as DESCENDING.
        SortItem.Ordering ordering = SortItem.Ordering.NONE;
        if (ctx.ordering != null) {
            ordering = ctx.ordering.getType() == ExpressionParser.ASC ? SortItem.Ordering.ASCENDING : SortItem.Ordering.DESCENDING;
        }
        return new SortItem(position(ctx), expr(ctx.booleanExpression()), ordering);
    }

    private List<WhenExpression> whens(List<ExpressionParser.WhenClauseContext> clauses) {
        // Each WHEN node spans its own clause, and the clauses keep their written order.
        return clauses.stream()
                .map(when -> new WhenExpression(position(when), ExpressionType.WHEN, expr(when.condition), expr(when.result)))
                .collect(Collectors.toList());
    }

    /**
     * The arguments are copied into a new mutable list. Functions built here never have a window;
     * callers such as visitPercentile set one afterward.
     */
    private FunctionExpression function(ParserRuleContext ctx, String name, BaseExpression... arguments) {
        List<BaseExpression> list = new ArrayList<>();
        for (BaseExpression argument : arguments) {
            list.add(argument);
        }
        return new FunctionExpression(position(ctx), ExpressionType.FUNCTION, name, list, null);
    }

    private LiteralExpression unit(ExpressionParser.DatetimeUnitContext ctx) {
        // The datetime unit stays as a literal of its written text, e.g. DAY, rather than an
        // identifier.
        return literal(ctx);
    }

    private LiteralExpression literal(ParserRuleContext ctx) {
        return new LiteralExpression(position(ctx), ExpressionType.LITERAL, text(ctx));
    }

    /**
     * The name is a single part with no prefix; visitDereference is the path that adds prefixes.
     */
    private IdentifierExpression identifier(ParserRuleContext ctx, String name) {
        return new IdentifierExpression(position(ctx), ExpressionType.IDENTIFIER, name);
    }

    private static ExpressionType likeType(Token kind) {
        // Any kind other than ILIKE is treated as LIKE.
        return kind.getType() == ExpressionParser.ILIKE ? ExpressionType.ILIKE : ExpressionType.LIKE;
    }

    private static String upper(ParserRuleContext ctx) {
        // getText joins token texts with no whitespace, so "union" becomes "UNION".
        return ctx.getText().toUpperCase(Locale.ROOT);
    }

    /**
     * Source text of a context, hidden whitespace and comments between its tokens included.
     */
    private String text(ParserRuleContext ctx) {
        return position(ctx).getText();
    }

    private NodePosition position(ParserRuleContext ctx) {
        // A context that matched no tokens has no stop token; the start token is then used for
        // both ends.
        return position(ctx.getStart(), Objects.isNull(ctx.getStop()) ? ctx.getStart() : ctx.getStop());
    }

    private NodePosition position(Token start, Token stop) {
        // With a token stream, getText(start, stop) returns the text of every token between them,
        // hidden ones included. Without one, characters are read from the start token's first
        // index through the stop token's last index, e.g. indexes 4 to 9 give 6 characters.
        String text = parserContext.getTokenStream() == null
                ? start.getInputStream().getText(org.antlr.v4.runtime.misc.Interval.of(start.getStartIndex(), stop.getStopIndex()))
                : parserContext.getTokenStream().getText(start, stop);
        return NodePosition.builder()
                .start(start.getStartIndex())
                .end(stop.getStopIndex())
                .startLine(start.getLine())
                .endLine(stop.getLine())
                .text(text)
                .startToken(start)
                .endToken(stop)
                .build();
    }
}
