package com.rallavex.bigmeta.base.antlr.expression.gen;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link ExpressionParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface ExpressionParserVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#expression}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExpression(ExpressionParser.ExpressionContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#setOperatorWithAllOrDistinct}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSetOperatorWithAllOrDistinct(ExpressionParser.SetOperatorWithAllOrDistinctContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#setOperator}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSetOperator(ExpressionParser.SetOperatorContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#allOrDistinct}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAllOrDistinct(ExpressionParser.AllOrDistinctContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#logicalNot}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLogicalNot(ExpressionParser.LogicalNotContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#predicated}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPredicated(ExpressionParser.PredicatedContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#exists}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExists(ExpressionParser.ExistsContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#logicalBinary}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLogicalBinary(ExpressionParser.LogicalBinaryContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#between}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBetween(ExpressionParser.BetweenContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#inList}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitInList(ExpressionParser.InListContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#inSubquery}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitInSubquery(ExpressionParser.InSubqueryContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#rlike}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRlike(ExpressionParser.RlikeContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#likeQuantifier}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLikeQuantifier(ExpressionParser.LikeQuantifierContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#like}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLike(ExpressionParser.LikeContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#isPredicate}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIsPredicate(ExpressionParser.IsPredicateContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#distinctFrom}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDistinctFrom(ExpressionParser.DistinctFromContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#typeCast}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTypeCast(ExpressionParser.TypeCastContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#valueExpressionDefault}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitValueExpressionDefault(ExpressionParser.ValueExpressionDefaultContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#comparison}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitComparison(ExpressionParser.ComparisonContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#arrow}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitArrow(ExpressionParser.ArrowContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#arithmeticBinary}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitArithmeticBinary(ExpressionParser.ArithmeticBinaryContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#arithmeticUnary}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitArithmeticUnary(ExpressionParser.ArithmeticUnaryContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#atTimeZone}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAtTimeZone(ExpressionParser.AtTimeZoneContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#timeZoneInterval}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTimeZoneInterval(ExpressionParser.TimeZoneIntervalContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#timeZoneString}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTimeZoneString(ExpressionParser.TimeZoneStringContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#datetimeUnit}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDatetimeUnit(ExpressionParser.DatetimeUnitContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#struct}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStruct(ExpressionParser.StructContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#dereference}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDereference(ExpressionParser.DereferenceContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#timestampadd}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTimestampadd(ExpressionParser.TimestampaddContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#substring}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSubstring(ExpressionParser.SubstringContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#cast}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitCast(ExpressionParser.CastContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#lambda}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLambda(ExpressionParser.LambdaContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#parenthesizedExpression}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitParenthesizedExpression(ExpressionParser.ParenthesizedExpressionContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#any_value}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAny_value(ExpressionParser.Any_valueContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#trim}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTrim(ExpressionParser.TrimContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#simpleCase}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSimpleCase(ExpressionParser.SimpleCaseContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#currentLike}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitCurrentLike(ExpressionParser.CurrentLikeContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#columnReference}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitColumnReference(ExpressionParser.ColumnReferenceContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#rowConstructor}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRowConstructor(ExpressionParser.RowConstructorContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#last}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLast(ExpressionParser.LastContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#star}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStar(ExpressionParser.StarContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#arrayExpression}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitArrayExpression(ExpressionParser.ArrayExpressionContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#overlay}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitOverlay(ExpressionParser.OverlayContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#subscript}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSubscript(ExpressionParser.SubscriptContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#timestampdiff}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTimestampdiff(ExpressionParser.TimestampdiffContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#subqueryExpression}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSubqueryExpression(ExpressionParser.SubqueryExpressionContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#constantDefault}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitConstantDefault(ExpressionParser.ConstantDefaultContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#extract}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExtract(ExpressionParser.ExtractContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#percentile}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPercentile(ExpressionParser.PercentileContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#functionCall}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionCall(ExpressionParser.FunctionCallContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#searchedCase}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSearchedCase(ExpressionParser.SearchedCaseContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#position}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPosition(ExpressionParser.PositionContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#first}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFirst(ExpressionParser.FirstContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#nullLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNullLiteral(ExpressionParser.NullLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#parameterLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitParameterLiteral(ExpressionParser.ParameterLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#intervalLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIntervalLiteral(ExpressionParser.IntervalLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#typeConstructor}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTypeConstructor(ExpressionParser.TypeConstructorContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#numericLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNumericLiteral(ExpressionParser.NumericLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#booleanLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBooleanLiteral(ExpressionParser.BooleanLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#stringLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStringLiteral(ExpressionParser.StringLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#comparisonOperator}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitComparisonOperator(ExpressionParser.ComparisonOperatorContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#arrowType}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitArrowType(ExpressionParser.ArrowTypeContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#booleanValue}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBooleanValue(ExpressionParser.BooleanValueContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#interval}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitInterval(ExpressionParser.IntervalContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#errorCapturingMultiUnitsInterval}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitErrorCapturingMultiUnitsInterval(ExpressionParser.ErrorCapturingMultiUnitsIntervalContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#multiUnitsInterval}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMultiUnitsInterval(ExpressionParser.MultiUnitsIntervalContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#errorCapturingUnitToUnitInterval}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitErrorCapturingUnitToUnitInterval(ExpressionParser.ErrorCapturingUnitToUnitIntervalContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#unitToUnitInterval}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUnitToUnitInterval(ExpressionParser.UnitToUnitIntervalContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#setQuantifier}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSetQuantifier(ExpressionParser.SetQuantifierContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#intervalValue}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIntervalValue(ExpressionParser.IntervalValueContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#unitInMultiUnits}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUnitInMultiUnits(ExpressionParser.UnitInMultiUnitsContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#unitInUnitToUnit}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUnitInUnitToUnit(ExpressionParser.UnitInUnitToUnitContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#complexDataType}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitComplexDataType(ExpressionParser.ComplexDataTypeContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#yearMonthIntervalDataType}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitYearMonthIntervalDataType(ExpressionParser.YearMonthIntervalDataTypeContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#dayTimeIntervalDataType}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDayTimeIntervalDataType(ExpressionParser.DayTimeIntervalDataTypeContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#primitiveDataType}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPrimitiveDataType(ExpressionParser.PrimitiveDataTypeContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#castCharacter}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitCastCharacter(ExpressionParser.CastCharacterContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#optTimezone}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitOptTimezone(ExpressionParser.OptTimezoneContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#namedExpression}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNamedExpression(ExpressionParser.NamedExpressionContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#complexColTypeList}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitComplexColTypeList(ExpressionParser.ComplexColTypeListContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#complexColType}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitComplexColType(ExpressionParser.ComplexColTypeContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#whenClause}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitWhenClause(ExpressionParser.WhenClauseContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#windowRef}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitWindowRef(ExpressionParser.WindowRefContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#windowDef}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitWindowDef(ExpressionParser.WindowDefContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#windowFrame}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitWindowFrame(ExpressionParser.WindowFrameContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#frameBound}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFrameBound(ExpressionParser.FrameBoundContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#functionName}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionName(ExpressionParser.FunctionNameContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#qualifiedName}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitQualifiedName(ExpressionParser.QualifiedNameContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#errorCapturingIdentifier}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitErrorCapturingIdentifier(ExpressionParser.ErrorCapturingIdentifierContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#errorIdent}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitErrorIdent(ExpressionParser.ErrorIdentContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#realIdent}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRealIdent(ExpressionParser.RealIdentContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#identifier}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIdentifier(ExpressionParser.IdentifierContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#unquotedIdentifier}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUnquotedIdentifier(ExpressionParser.UnquotedIdentifierContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#quotedIdentifierAlternative}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitQuotedIdentifierAlternative(ExpressionParser.QuotedIdentifierAlternativeContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#quotedIdentifier}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitQuotedIdentifier(ExpressionParser.QuotedIdentifierContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#exponentLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExponentLiteral(ExpressionParser.ExponentLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#decimalLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDecimalLiteral(ExpressionParser.DecimalLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#legacyDecimalLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLegacyDecimalLiteral(ExpressionParser.LegacyDecimalLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#integerLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIntegerLiteral(ExpressionParser.IntegerLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#bigIntLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBigIntLiteral(ExpressionParser.BigIntLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#smallIntLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSmallIntLiteral(ExpressionParser.SmallIntLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#tinyIntLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTinyIntLiteral(ExpressionParser.TinyIntLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#doubleLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDoubleLiteral(ExpressionParser.DoubleLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#floatLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFloatLiteral(ExpressionParser.FloatLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#bigDecimalLiteral}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBigDecimalLiteral(ExpressionParser.BigDecimalLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#stringLit}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStringLit(ExpressionParser.StringLitContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#sortItem}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSortItem(ExpressionParser.SortItemContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#identifierList}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIdentifierList(ExpressionParser.IdentifierListContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#identifierSeq}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIdentifierSeq(ExpressionParser.IdentifierSeqContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#commentSpec}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitCommentSpec(ExpressionParser.CommentSpecContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#ansiNonReserved}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAnsiNonReserved(ExpressionParser.AnsiNonReservedContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#strictNonReserved}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStrictNonReserved(ExpressionParser.StrictNonReservedContext ctx);
	/**
	 * Visit a parse tree produced by {@link ExpressionParser#nonReserved}.
	 * 
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNonReserved(ExpressionParser.NonReservedContext ctx);
}
