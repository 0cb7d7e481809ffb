/*
 * Defines the callbacks for walking a tree produced by ExpressionParser: a walker calls the enter
 * method that matches a node's context type before that node's children are visited, and the
 * matching exit method after all of them. Each context type has its own pair, so an implementation
 * can react only to the node kinds it cares about. ParseTreeListener adds enterEveryRule,
 * exitEveryRule, visitTerminal and visitErrorNode. Under ANTLR's ParseTreeWalker, enterEveryRule
 * runs just before the specific enter and exitEveryRule just after the specific exit. Nothing is
 * stored here, so any state shared between callbacks lives in the implementing class.
 */
package com.rallavex.bigmeta.base.antlr.expression.gen;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * No method here has a default body, so a concrete class must implement all 113 enter/exit pairs
 * plus the four inherited methods. Bodies can stay empty for node kinds that need no handling.
 */
public interface ExpressionParserListener extends ParseTreeListener {
   /**
    * Fires for an ExpressionContext before any callback inside its subtree, so state prepared here
    * is visible to every nested callback. An example is a new frame pushed onto a stack.
    */
   void enterExpression(ExpressionParser.ExpressionContext ctx);

   /**
    * Fires only after every descendant has finished its own enter and exit calls, so values that
    * children produced are complete here. Popping or combining those values belongs in this method
    * to keep the nesting order right.
    */
   void exitExpression(ExpressionParser.ExpressionContext ctx);

   /**
    * Dispatch goes by the concrete context class, so a SetOperatorWithAllOrDistinctContext node
    * fires only this pair. It does not fire the SetOperator or AllOrDistinct pairs unless such
    * nodes appear among its children.
    */
   void enterSetOperatorWithAllOrDistinct(ExpressionParser.SetOperatorWithAllOrDistinctContext ctx);

   void exitSetOperatorWithAllOrDistinct(ExpressionParser.SetOperatorWithAllOrDistinctContext ctx);

   void enterSetOperator(ExpressionParser.SetOperatorContext ctx);

   void exitSetOperator(ExpressionParser.SetOperatorContext ctx);

   void enterAllOrDistinct(ExpressionParser.AllOrDistinctContext ctx);

   void exitAllOrDistinct(ExpressionParser.AllOrDistinctContext ctx);

   /**
    * The ctx argument is the tree node itself. Under ParseTreeWalker its children are already
    * attached when this fires, even though their callbacks have not run yet.
    */
   void enterLogicalNot(ExpressionParser.LogicalNotContext ctx);

   void exitLogicalNot(ExpressionParser.LogicalNotContext ctx);

   /**
    * Enter and exit calls for one node are always balanced by the walker. The only case where this
    * exit never fires is when a callback throws, because the walker does not catch the exception
    * and the walk stops there.
    */
   void enterPredicated(ExpressionParser.PredicatedContext ctx);

   void exitPredicated(ExpressionParser.PredicatedContext ctx);

   void enterExists(ExpressionParser.ExistsContext ctx);

   void exitExists(ExpressionParser.ExistsContext ctx);

   /**
    * Children are visited left to right in the order held by the node, so for a node with two
    * operand children the sequence is enter here, the whole left subtree, the whole right subtree,
    * then exit. Results pushed by operands therefore land on a stack in source order.
    */
   void enterLogicalBinary(ExpressionParser.LogicalBinaryContext ctx);

   void exitLogicalBinary(ExpressionParser.LogicalBinaryContext ctx);

   void enterBetween(ExpressionParser.BetweenContext ctx);

   void exitBetween(ExpressionParser.BetweenContext ctx);

   /**
    * Every child of an InListContext has its callbacks finished before exitInList, so the number
    * of values gathered between this enter and that exit matches the number of walked child nodes
    * that produced one.
    */
   void enterInList(ExpressionParser.InListContext ctx);

   void exitInList(ExpressionParser.InListContext ctx);

   void enterInSubquery(ExpressionParser.InSubqueryContext ctx);

   void exitInSubquery(ExpressionParser.InSubqueryContext ctx);

   void enterRlike(ExpressionParser.RlikeContext ctx);

   void exitRlike(ExpressionParser.RlikeContext ctx);

   void enterLikeQuantifier(ExpressionParser.LikeQuantifierContext ctx);

   void exitLikeQuantifier(ExpressionParser.LikeQuantifierContext ctx);

   void enterLike(ExpressionParser.LikeContext ctx);

   void exitLike(ExpressionParser.LikeContext ctx);

   void enterIsPredicate(ExpressionParser.IsPredicateContext ctx);

   void exitIsPredicate(ExpressionParser.IsPredicateContext ctx);

   void enterDistinctFrom(ExpressionParser.DistinctFromContext ctx);

   void exitDistinctFrom(ExpressionParser.DistinctFromContext ctx);

   /**
    * Nodes that the parser marked as errors after recovering from bad input go to visitErrorNode
    * rather than to this or any other typed method. An implementation that expects a complete
    * subtree here may therefore find pieces missing.
    */
   void enterTypeCast(ExpressionParser.TypeCastContext ctx);

   void exitTypeCast(ExpressionParser.TypeCastContext ctx);

   /**
    * Single tokens under this node are reported through visitTerminal between this enter and the
    * matching exit, not through a typed method.
    */
   void enterValueExpressionDefault(ExpressionParser.ValueExpressionDefaultContext ctx);

   void exitValueExpressionDefault(ExpressionParser.ValueExpressionDefaultContext ctx);

   void enterComparison(ExpressionParser.ComparisonContext ctx);

   void exitComparison(ExpressionParser.ComparisonContext ctx);

   void enterArrow(ExpressionParser.ArrowContext ctx);

   void exitArrow(ExpressionParser.ArrowContext ctx);

   void enterArithmeticBinary(ExpressionParser.ArithmeticBinaryContext ctx);

   void exitArithmeticBinary(ExpressionParser.ArithmeticBinaryContext ctx);

   void enterArithmeticUnary(ExpressionParser.ArithmeticUnaryContext ctx);

   void exitArithmeticUnary(ExpressionParser.ArithmeticUnaryContext ctx);

   void enterAtTimeZone(ExpressionParser.AtTimeZoneContext ctx);

   void exitAtTimeZone(ExpressionParser.AtTimeZoneContext ctx);

   void enterTimeZoneInterval(ExpressionParser.TimeZoneIntervalContext ctx);

   void exitTimeZoneInterval(ExpressionParser.TimeZoneIntervalContext ctx);

   void enterTimeZoneString(ExpressionParser.TimeZoneStringContext ctx);

   void exitTimeZoneString(ExpressionParser.TimeZoneStringContext ctx);

   void enterDatetimeUnit(ExpressionParser.DatetimeUnitContext ctx);

   void exitDatetimeUnit(ExpressionParser.DatetimeUnitContext ctx);

   /**
    * When the same context type nests inside itself, the inner enter/exit pair runs completely
    * between the outer pair. A single boolean field set here would be reset by the inner exit
    * before the outer one fires, so a counter or stack is needed.
    */
   void enterStruct(ExpressionParser.StructContext ctx);

   void exitStruct(ExpressionParser.StructContext ctx);

   void enterDereference(ExpressionParser.DereferenceContext ctx);

   void exitDereference(ExpressionParser.DereferenceContext ctx);

   void enterTimestampadd(ExpressionParser.TimestampaddContext ctx);

   void exitTimestampadd(ExpressionParser.TimestampaddContext ctx);

   void enterSubstring(ExpressionParser.SubstringContext ctx);

   void exitSubstring(ExpressionParser.SubstringContext ctx);

   void enterCast(ExpressionParser.CastContext ctx);

   void exitCast(ExpressionParser.CastContext ctx);

   /**
    * Lambda nodes can enclose further lambdas, so per-lambda data kept in fields needs the same
    * stack discipline as other nested nodes.
    */
   void enterLambda(ExpressionParser.LambdaContext ctx);

   void exitLambda(ExpressionParser.LambdaContext ctx);

   /**
    * The default ParseTreeWalker recurses once per tree level, so deeply nested parentheses deepen
    * the Java call stack. Very deep input can exhaust it before exitParenthesizedExpression is
    * reached.
    */
   void enterParenthesizedExpression(ExpressionParser.ParenthesizedExpressionContext ctx);

   void exitParenthesizedExpression(ExpressionParser.ParenthesizedExpressionContext ctx);

   void enterAny_value(ExpressionParser.Any_valueContext ctx);

   void exitAny_value(ExpressionParser.Any_valueContext ctx);

   void enterTrim(ExpressionParser.TrimContext ctx);

   void exitTrim(ExpressionParser.TrimContext ctx);

   void enterSimpleCase(ExpressionParser.SimpleCaseContext ctx);

   void exitSimpleCase(ExpressionParser.SimpleCaseContext ctx);

   void enterCurrentLike(ExpressionParser.CurrentLikeContext ctx);

   void exitCurrentLike(ExpressionParser.CurrentLikeContext ctx);

   /**
    * Reading ctx.getText here returns the concatenated token text of the whole subtree, which is
    * already available because the tree exists before the walk starts.
    */
   void enterColumnReference(ExpressionParser.ColumnReferenceContext ctx);

   void exitColumnReference(ExpressionParser.ColumnReferenceContext ctx);

   void enterRowConstructor(ExpressionParser.RowConstructorContext ctx);

   void exitRowConstructor(ExpressionParser.RowConstructorContext ctx);

   void enterLast(ExpressionParser.LastContext ctx);

   void exitLast(ExpressionParser.LastContext ctx);

   void enterStar(ExpressionParser.StarContext ctx);

   void exitStar(ExpressionParser.StarContext ctx);

   void enterArrayExpression(ExpressionParser.ArrayExpressionContext ctx);

   void exitArrayExpression(ExpressionParser.ArrayExpressionContext ctx);

   void enterOverlay(ExpressionParser.OverlayContext ctx);

   void exitOverlay(ExpressionParser.OverlayContext ctx);

   void enterSubscript(ExpressionParser.SubscriptContext ctx);

   void exitSubscript(ExpressionParser.SubscriptContext ctx);

   void enterTimestampdiff(ExpressionParser.TimestampdiffContext ctx);

   void exitTimestampdiff(ExpressionParser.TimestampdiffContext ctx);

   /**
    * A SubqueryExpressionContext subtree is walked by the same listener instance, so any state
    * gathered for the enclosing expression keeps receiving callbacks from inside the subquery
    * unless the implementation separates them.
    */
   void enterSubqueryExpression(ExpressionParser.SubqueryExpressionContext ctx);

   void exitSubqueryExpression(ExpressionParser.SubqueryExpressionContext ctx);

   /**
    * Fires before the literal-specific pair of any child node such as NullLiteral or
    * NumericLiteral, so this enter sees the wrapper and the matching exit sees the finished child.
    */
   void enterConstantDefault(ExpressionParser.ConstantDefaultContext ctx);

   void exitConstantDefault(ExpressionParser.ConstantDefaultContext ctx);

   void enterExtract(ExpressionParser.ExtractContext ctx);

   void exitExtract(ExpressionParser.ExtractContext ctx);

   void enterPercentile(ExpressionParser.PercentileContext ctx);

   void exitPercentile(ExpressionParser.PercentileContext ctx);

   void enterFunctionCall(ExpressionParser.FunctionCallContext ctx);

   void exitFunctionCall(ExpressionParser.FunctionCallContext ctx);

   void enterSearchedCase(ExpressionParser.SearchedCaseContext ctx);

   void exitSearchedCase(ExpressionParser.SearchedCaseContext ctx);

   void enterPosition(ExpressionParser.PositionContext ctx);

   void exitPosition(ExpressionParser.PositionContext ctx);

   void enterFirst(ExpressionParser.FirstContext ctx);

   void exitFirst(ExpressionParser.FirstContext ctx);

   /**
    * Literal contexts usually hold tokens rather than further rule nodes, so the terminal
    * callbacks for their text fire between this enter and the matching exit.
    */
   void enterNullLiteral(ExpressionParser.NullLiteralContext ctx);

   void exitNullLiteral(ExpressionParser.NullLiteralContext ctx);

   void enterParameterLiteral(ExpressionParser.ParameterLiteralContext ctx);

   void exitParameterLiteral(ExpressionParser.ParameterLiteralContext ctx);

   void enterIntervalLiteral(ExpressionParser.IntervalLiteralContext ctx);

   void exitIntervalLiteral(ExpressionParser.IntervalLiteralContext ctx);

   void enterTypeConstructor(ExpressionParser.TypeConstructorContext ctx);

   void exitTypeConstructor(ExpressionParser.TypeConstructorContext ctx);

   void enterNumericLiteral(ExpressionParser.NumericLiteralContext ctx);

   void exitNumericLiteral(ExpressionParser.NumericLiteralContext ctx);

   void enterBooleanLiteral(ExpressionParser.BooleanLiteralContext ctx);

   void exitBooleanLiteral(ExpressionParser.BooleanLiteralContext ctx);

   void enterStringLiteral(ExpressionParser.StringLiteralContext ctx);

   void exitStringLiteral(ExpressionParser.StringLiteralContext ctx);

   /**
    * Operator contexts are separate nodes, so their callbacks fire between the operand subtrees of
    * the enclosing node rather than before or after both of them.
    */
   void enterComparisonOperator(ExpressionParser.ComparisonOperatorContext ctx);

   void exitComparisonOperator(ExpressionParser.ComparisonOperatorContext ctx);

   void enterArrowType(ExpressionParser.ArrowTypeContext ctx);

   void exitArrowType(ExpressionParser.ArrowTypeContext ctx);

   void enterBooleanValue(ExpressionParser.BooleanValueContext ctx);

   void exitBooleanValue(ExpressionParser.BooleanValueContext ctx);

   void enterInterval(ExpressionParser.IntervalContext ctx);

   void exitInterval(ExpressionParser.IntervalContext ctx);

   /**
    * ErrorCapturingMultiUnitsInterval and MultiUnitsInterval have distinct context classes and
    * distinct callback pairs. Handling only one of them leaves nodes of the other kind unhandled.
    */
   void enterErrorCapturingMultiUnitsInterval(ExpressionParser.ErrorCapturingMultiUnitsIntervalContext ctx);

   void exitErrorCapturingMultiUnitsInterval(ExpressionParser.ErrorCapturingMultiUnitsIntervalContext ctx);

   void enterMultiUnitsInterval(ExpressionParser.MultiUnitsIntervalContext ctx);

   void exitMultiUnitsInterval(ExpressionParser.MultiUnitsIntervalContext ctx);

   void enterErrorCapturingUnitToUnitInterval(ExpressionParser.ErrorCapturingUnitToUnitIntervalContext ctx);

   void exitErrorCapturingUnitToUnitInterval(ExpressionParser.ErrorCapturingUnitToUnitIntervalContext ctx);

   void enterUnitToUnitInterval(ExpressionParser.UnitToUnitIntervalContext ctx);

   void exitUnitToUnitInterval(ExpressionParser.UnitToUnitIntervalContext ctx);

   void enterSetQuantifier(ExpressionParser.SetQuantifierContext ctx);

   void exitSetQuantifier(ExpressionParser.SetQuantifierContext ctx);

   void enterIntervalValue(ExpressionParser.IntervalValueContext ctx);

   void exitIntervalValue(ExpressionParser.IntervalValueContext ctx);

   void enterUnitInMultiUnits(ExpressionParser.UnitInMultiUnitsContext ctx);

   void exitUnitInMultiUnits(ExpressionParser.UnitInMultiUnitsContext ctx);

   void enterUnitInUnitToUnit(ExpressionParser.UnitInUnitToUnitContext ctx);

   void exitUnitInUnitToUnit(ExpressionParser.UnitInUnitToUnitContext ctx);

   /**
    * ComplexDataType, YearMonthIntervalDataType, DayTimeIntervalDataType and PrimitiveDataType
    * each dispatch to their own pair. Code that collects type information must implement every
    * pair whose nodes it needs.
    */
   void enterComplexDataType(ExpressionParser.ComplexDataTypeContext ctx);

   void exitComplexDataType(ExpressionParser.ComplexDataTypeContext ctx);

   void enterYearMonthIntervalDataType(ExpressionParser.YearMonthIntervalDataTypeContext ctx);

   void exitYearMonthIntervalDataType(ExpressionParser.YearMonthIntervalDataTypeContext ctx);

   void enterDayTimeIntervalDataType(ExpressionParser.DayTimeIntervalDataTypeContext ctx);

   void exitDayTimeIntervalDataType(ExpressionParser.DayTimeIntervalDataTypeContext ctx);

   void enterPrimitiveDataType(ExpressionParser.PrimitiveDataTypeContext ctx);

   void exitPrimitiveDataType(ExpressionParser.PrimitiveDataTypeContext ctx);

   void enterCastCharacter(ExpressionParser.CastCharacterContext ctx);

   void exitCastCharacter(ExpressionParser.CastCharacterContext ctx);

   void enterOptTimezone(ExpressionParser.OptTimezoneContext ctx);

   void exitOptTimezone(ExpressionParser.OptTimezoneContext ctx);

   /**
    * State stored in listener fields survives from one walk to the next when the same instance is
    * reused. Values set in callbacks such as this one stay in place unless the implementation
    * clears them before the next walk.
    */
   void enterNamedExpression(ExpressionParser.NamedExpressionContext ctx);

   void exitNamedExpression(ExpressionParser.NamedExpressionContext ctx);

   void enterComplexColTypeList(ExpressionParser.ComplexColTypeListContext ctx);

   void exitComplexColTypeList(ExpressionParser.ComplexColTypeListContext ctx);

   void enterComplexColType(ExpressionParser.ComplexColTypeContext ctx);

   void exitComplexColType(ExpressionParser.ComplexColTypeContext ctx);

   /**
    * Each WhenClauseContext child of a case node finishes its own enter and exit before the case
    * node's exit, so the clauses are complete and in source order when that exit runs.
    */
   void enterWhenClause(ExpressionParser.WhenClauseContext ctx);

   void exitWhenClause(ExpressionParser.WhenClauseContext ctx);

   void enterWindowRef(ExpressionParser.WindowRefContext ctx);

   void exitWindowRef(ExpressionParser.WindowRefContext ctx);

   void enterWindowDef(ExpressionParser.WindowDefContext ctx);

   void exitWindowDef(ExpressionParser.WindowDefContext ctx);

   /**
    * WindowFrame and FrameBound nodes fire inside the enclosing window definition's pair, so their
    * data can be attached to the definition that is open at the time.
    */
   void enterWindowFrame(ExpressionParser.WindowFrameContext ctx);

   void exitWindowFrame(ExpressionParser.WindowFrameContext ctx);

   void enterFrameBound(ExpressionParser.FrameBoundContext ctx);

   void exitFrameBound(ExpressionParser.FrameBoundContext ctx);

   void enterFunctionName(ExpressionParser.FunctionNameContext ctx);

   void exitFunctionName(ExpressionParser.FunctionNameContext ctx);

   void enterQualifiedName(ExpressionParser.QualifiedNameContext ctx);

   void exitQualifiedName(ExpressionParser.QualifiedNameContext ctx);

   /**
    * ErrorCapturingIdentifier, ErrorIdent and RealIdent are separate context classes. A node fires
    * only the pair for its own class, and its children fire their own pairs in between.
    */
   void enterErrorCapturingIdentifier(ExpressionParser.ErrorCapturingIdentifierContext ctx);

   void exitErrorCapturingIdentifier(ExpressionParser.ErrorCapturingIdentifierContext ctx);

   void enterErrorIdent(ExpressionParser.ErrorIdentContext ctx);

   void exitErrorIdent(ExpressionParser.ErrorIdentContext ctx);

   void enterRealIdent(ExpressionParser.RealIdentContext ctx);

   void exitRealIdent(ExpressionParser.RealIdentContext ctx);

   /**
    * Identifier, UnquotedIdentifier, QuotedIdentifierAlternative and QuotedIdentifier each have
    * their own pair, so name-handling code must implement every variant whose nodes it needs.
    */
   void enterIdentifier(ExpressionParser.IdentifierContext ctx);

   void exitIdentifier(ExpressionParser.IdentifierContext ctx);

   void enterUnquotedIdentifier(ExpressionParser.UnquotedIdentifierContext ctx);

   void exitUnquotedIdentifier(ExpressionParser.UnquotedIdentifierContext ctx);

   void enterQuotedIdentifierAlternative(ExpressionParser.QuotedIdentifierAlternativeContext ctx);

   void exitQuotedIdentifierAlternative(ExpressionParser.QuotedIdentifierAlternativeContext ctx);

   void enterQuotedIdentifier(ExpressionParser.QuotedIdentifierContext ctx);

   void exitQuotedIdentifier(ExpressionParser.QuotedIdentifierContext ctx);

   /**
    * Each numeric literal kind from ExponentLiteral to BigDecimalLiteral has its own context class
    * and callback pair. Code that converts numbers must cover every variant the tree can contain.
    */
   void enterExponentLiteral(ExpressionParser.ExponentLiteralContext ctx);

   void exitExponentLiteral(ExpressionParser.ExponentLiteralContext ctx);

   void enterDecimalLiteral(ExpressionParser.DecimalLiteralContext ctx);

   void exitDecimalLiteral(ExpressionParser.DecimalLiteralContext ctx);

   void enterLegacyDecimalLiteral(ExpressionParser.LegacyDecimalLiteralContext ctx);

   void exitLegacyDecimalLiteral(ExpressionParser.LegacyDecimalLiteralContext ctx);

   void enterIntegerLiteral(ExpressionParser.IntegerLiteralContext ctx);

   void exitIntegerLiteral(ExpressionParser.IntegerLiteralContext ctx);

   void enterBigIntLiteral(ExpressionParser.BigIntLiteralContext ctx);

   void exitBigIntLiteral(ExpressionParser.BigIntLiteralContext ctx);

   void enterSmallIntLiteral(ExpressionParser.SmallIntLiteralContext ctx);

   void exitSmallIntLiteral(ExpressionParser.SmallIntLiteralContext ctx);

   void enterTinyIntLiteral(ExpressionParser.TinyIntLiteralContext ctx);

   void exitTinyIntLiteral(ExpressionParser.TinyIntLiteralContext ctx);

   void enterDoubleLiteral(ExpressionParser.DoubleLiteralContext ctx);

   void exitDoubleLiteral(ExpressionParser.DoubleLiteralContext ctx);

   void enterFloatLiteral(ExpressionParser.FloatLiteralContext ctx);

   void exitFloatLiteral(ExpressionParser.FloatLiteralContext ctx);

   void enterBigDecimalLiteral(ExpressionParser.BigDecimalLiteralContext ctx);

   void exitBigDecimalLiteral(ExpressionParser.BigDecimalLiteralContext ctx);

   /**
    * A StringLitContext fires its own pair, separate from StringLiteralContext, so string handling
    * placed only in the StringLiteral callbacks does not run for StringLit nodes.
    */
   void enterStringLit(ExpressionParser.StringLitContext ctx);

   void exitStringLit(ExpressionParser.StringLitContext ctx);

   void enterSortItem(ExpressionParser.SortItemContext ctx);

   void exitSortItem(ExpressionParser.SortItemContext ctx);

   void enterIdentifierList(ExpressionParser.IdentifierListContext ctx);

   void exitIdentifierList(ExpressionParser.IdentifierListContext ctx);

   void enterIdentifierSeq(ExpressionParser.IdentifierSeqContext ctx);

   void exitIdentifierSeq(ExpressionParser.IdentifierSeqContext ctx);

   void enterCommentSpec(ExpressionParser.CommentSpecContext ctx);

   void exitCommentSpec(ExpressionParser.CommentSpecContext ctx);

   /**
    * The three non-reserved contexts each dispatch to a separate pair. Their keyword token arrives
    * through visitTerminal between each enter and exit.
    */
   void enterAnsiNonReserved(ExpressionParser.AnsiNonReservedContext ctx);

   void exitAnsiNonReserved(ExpressionParser.AnsiNonReservedContext ctx);

   void enterStrictNonReserved(ExpressionParser.StrictNonReservedContext ctx);

   void exitStrictNonReserved(ExpressionParser.StrictNonReservedContext ctx);

   /**
    * As with every enter method, enterEveryRule has already fired for this node when this runs.
    */
   void enterNonReserved(ExpressionParser.NonReservedContext ctx);

   /**
    * As with every exit method, exitEveryRule fires for this node only after this returns, which
    * makes this the last typed callback for the node.
    */
   void exitNonReserved(ExpressionParser.NonReservedContext ctx);
}
