/*
 * Registered as the "mvel" component, it runs a MvelRule's compiled MVEL expression with the facts
 * map supplying variable values, then casts and unboxes the result, so a non-Boolean or null
 * result throws.
 */
package com.rallavex.bigmeta.mining.propagation.rule.mvel;

import com.rallavex.bigmeta.mining.propagation.rule.api.RuleExecutor;

import java.util.Map;

import org.mvel2.MVEL;
import org.springframework.stereotype.Component;

@Component("mvel")
public class MvelRuleExecutor implements RuleExecutor<MvelRule> {

    @Override
    public String getType() {
        return "mvel";
    }

    @Override
    public boolean execute(Map<String, Object> facts, MvelRule rule) {
        return (Boolean) MVEL.executeExpression(rule.getCompiledExpression(), facts);
    }
}
