/*
 * Runs AviatorRule scripts through Aviator against the fact map, under the type "aviator" that
 * AviatorRule also reports.
 */
package com.rallavex.bigmeta.mining.propagation.rule.aviator;

import com.rallavex.bigmeta.mining.propagation.rule.api.RuleExecutor;
import com.rallavex.bigmeta.mining.propagation.rule.utils.RulesUtils;
import com.googlecode.aviator.AviatorEvaluator;

import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Component;

@Component("aviator")
public class AviatorRuleExecutor implements RuleExecutor<AviatorRule> {

    @Override
    public String getType() {
        return "aviator";
    }

    /**
     * Registers RulesUtils' static methods in Aviator's global evaluator under the RulesUtils
     * namespace, which the generated RulesUtils.execute calls rely on.
     */
    public AviatorRuleExecutor() throws IllegalAccessException, NoSuchMethodException {
        AviatorEvaluator.addStaticFunctions("RulesUtils", RulesUtils.class);
    }

    @Override
    public boolean execute(Map<String, Object> facts, AviatorRule rule) {
        Objects.requireNonNull(rule.getExpressionStr(), "expression string must not be empty.");
        // Passing true asks Aviator to cache the compiled script keyed by its text.
        return (Boolean) AviatorEvaluator.execute(rule.getExpressionStr(), facts, true);
    }
}
