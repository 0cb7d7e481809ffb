/*
 * Checks both rule families without the Spring context. The classification test builds one
 * ColumnCell and evaluates AND and OR rule sets over its name, type and value. The propagation
 * test builds a SimpleRulesEngine from the default and MVEL executors and runs each expression
 * once as a BasicRule and once as an MvelRule, so both executors must give the same results. The
 * node and build helpers assemble the relational nodes and expression of a rule.
 */
package com.rallavex.bigmeta.mining;

import com.rallavex.bigmeta.mining.classification.data.ColumnCell;
import com.rallavex.bigmeta.mining.classification.data.ValueWrapper;
import com.rallavex.bigmeta.mining.classification.loader.LogicType;
import com.rallavex.bigmeta.mining.classification.rule.OperatorType;
import com.rallavex.bigmeta.mining.classification.rule.Rule;
import com.rallavex.bigmeta.mining.classification.rule.RuleEntityType;
import com.rallavex.bigmeta.mining.classification.rule.RuleParam;
import com.rallavex.bigmeta.mining.classification.rule.RuleSet;
import com.rallavex.bigmeta.mining.propagation.rule.core.DefaultRuleExecutor;
import com.rallavex.bigmeta.mining.propagation.rule.core.SimpleRulesEngine;
import com.rallavex.bigmeta.mining.propagation.rule.enums.LogicalOperatorEnum;
import com.rallavex.bigmeta.mining.propagation.rule.enums.RelationalOperatorEnum;
import com.rallavex.bigmeta.mining.propagation.rule.model.BasicRule;
import com.rallavex.bigmeta.mining.propagation.rule.model.ConditionNode;
import com.rallavex.bigmeta.mining.propagation.rule.model.RelationalNode;
import com.rallavex.bigmeta.mining.propagation.rule.model.SimpleExpressionNode;
import com.rallavex.bigmeta.mining.propagation.rule.mvel.MvelRule;
import com.rallavex.bigmeta.mining.propagation.rule.mvel.MvelRuleExecutor;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rule operators: classification rules (equals, contains, in, between) over a column cell
 * joined by and/or, and propagation rules (equals, not equals, in, only contains, not contains) over vertex facts
 * through the rules engine, evaluated directly and as MVEL.
 */
class RuleOperatorTest {

    @Test
    void classificationRulesMatchColumnCell() {
        ColumnCell cell = new ColumnCell();
        cell.setName("user_phone");
        cell.setType("varchar");
        ValueWrapper value = new ValueWrapper();
        value.setValue("42");
        cell.setValueWrapper(value);
        // The cell has name "user_phone", type "varchar" and value "42".
        RuleParam param = RuleParam.withParam(RuleEntityType.COLUMN, cell);

        // The threshold is upper case, yet the AND set below passes, so this equals ignores case.
        Rule typeEquals = rule("type", OperatorType.EQUALS, "VARCHAR");
        Rule nameContains = rule("name", OperatorType.CONTAINS, "phone");
        Rule valueIn = rule("valueWrapper.value", OperatorType.IN, "41", "42");
        // Value "42" lies between "40" and "50" but not between "43" and "50".
        Rule valueBetween = rule("valueWrapper.value", OperatorType.BETWEEN, "40", "50");
        Rule nameEquals = rule("name", OperatorType.EQUALS, "user_mail");
        Rule valueOutside = rule("valueWrapper.value", OperatorType.BETWEEN, "43", "50");

        // All four rules hold, so AND gives true; the next AND fails on the name "user_mail".
        assertTrue(RuleSet.of(List.of(typeEquals, nameContains, valueIn, valueBetween), LogicType.AND).execute(param));
        assertFalse(RuleSet.of(List.of(nameContains, nameEquals), LogicType.AND).execute(param));
        // OR needs one hit: the name is wrong but 42 is in range; in the last set both miss.
        assertTrue(RuleSet.of(List.of(nameEquals, valueBetween), LogicType.OR).execute(param));
        assertFalse(RuleSet.of(List.of(nameEquals, valueOutside), LogicType.OR).execute(param));
    }

    @Test
    void propagationRulesMatchVertexFacts() {
        // The engine picks the executor whose type matches the rule's type.
        SimpleRulesEngine engine = new SimpleRulesEngine(List.of(new DefaultRuleExecutor(), new MvelRuleExecutor()));
        // caliberFunction holds only "sum", twice; mixedFunction adds "max", which breaks only
        // contains.
        Map<String, Object> facts = Map.of("dataType", "bigint", "scale", 2, "caliberFunction", List.of("sum", "sum"),
                "mixedFunction", List.of("sum", "max"));

        RelationalNode typeEquals = node("dataType", RelationalOperatorEnum.EQUALS, "bigint");
        RelationalNode typeNotEquals = node("dataType", RelationalOperatorEnum.NOT_EQUALS, "bigint");
        RelationalNode scaleIn = node("scale", RelationalOperatorEnum.IN, List.of(1, 2));
        RelationalNode onlySum = node("caliberFunction", RelationalOperatorEnum.ONLY_CONTAINS, "sum");
        RelationalNode noMax = node("caliberFunction", RelationalOperatorEnum.NOT_CONTAINS, "max");
        RelationalNode onlySumOrAvg = node("caliberFunction", RelationalOperatorEnum.ONLY_CONTAINS, List.of("sum", "avg"));
        RelationalNode mixedOnlySum = node("mixedFunction", RelationalOperatorEnum.ONLY_CONTAINS, List.of("sum"));

        // A fresh rule of each kind is built per assertion, since build sets the expression on the
        // rule it is given.
        for (Supplier<BasicRule> kind : List.<Supplier<BasicRule>>of(BasicRule::new, MvelRule::new)) {
            // "bigint" equals, 2 is in [1, 2] and every function is "sum", so AND gives true.
            assertTrue(engine.evaluateRule(build(kind.get(), LogicalOperatorEnum.AND, typeEquals, scaleIn, onlySum), facts));
            // The not equals node is false for "bigint", so the AND fails.
            assertFalse(engine.evaluateRule(build(kind.get(), LogicalOperatorEnum.AND, typeNotEquals, scaleIn), facts));
            assertTrue(engine.evaluateRule(build(kind.get(), LogicalOperatorEnum.OR, typeNotEquals, onlySum), facts));
            // evaluateRules is true when any rule holds; its only rule is false, so the result is
            // false.
            assertFalse(engine.evaluateRules(List.of(build(kind.get(), LogicalOperatorEnum.OR, typeNotEquals)), facts));
            // not contains is an operator of its own; only contains with a list takes left's elements from it
            assertTrue(engine.evaluateRule(build(kind.get(), LogicalOperatorEnum.AND, noMax, onlySumOrAvg), facts));
            // "max" is not in ["sum"], so only contains fails even with OR.
            assertFalse(engine.evaluateRule(build(kind.get(), LogicalOperatorEnum.OR, mixedOnlySum), facts));
        }
    }

    private static Rule rule(String property, OperatorType operator, String... rightValues) {
        return Rule.ofNoFunction(RuleEntityType.COLUMN, property, operator, List.of(rightValues));
    }

    /**
     * The fact name selects the left value from the facts; the threshold is the right operand.
     */
    private static RelationalNode node(String fact, RelationalOperatorEnum operator, Object threshold) {
        ConditionNode condition = new ConditionNode();
        condition.setFactName(fact);
        RelationalNode node = new RelationalNode();
        node.setConditionNode(condition);
        node.setRelationalType(operator);
        node.setThreshold(threshold);
        return node;
    }

    /**
     * Sets the expression on the given rule and enables it, then returns that same rule.
     */
    private static BasicRule build(BasicRule rule, LogicalOperatorEnum logic, RelationalNode... nodes) {
        SimpleExpressionNode expression = new SimpleExpressionNode();
        expression.setLogicalType(logic);
        expression.setRelationalNodeList(List.of(nodes));
        rule.setExpression(expression);
        rule.setEnable(true);
        return rule;
    }
}
