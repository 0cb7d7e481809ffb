/*
 * Routes each rule to the executor whose type matches the rule's type and evaluates it against the
 * facts converted to a map. Executors are collected once at construction, and evaluating a list
 * returns true as soon as any rule passes.
 */
package com.rallavex.bigmeta.mining.propagation.rule.core;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.mining.propagation.exception.RuleExecuteException;
import com.rallavex.bigmeta.mining.propagation.rule.api.Rule;
import com.rallavex.bigmeta.mining.propagation.rule.api.RuleExecutor;
import com.rallavex.bigmeta.mining.propagation.rule.api.RulesEngine;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

/**
 * engine default support class provider. can extend to multiple.
 */
@Component
public class SimpleRulesEngine implements RulesEngine {

    private Map<String, RuleExecutor<Rule>> ruleExecutorMap;

    public SimpleRulesEngine(List<RuleExecutor> executorList) {
        if (CollectionUtils.isEmpty(executorList)) {
            throw new IllegalArgumentException("executor list is empty.");
        }
        this.ruleExecutorMap = Maps.newHashMap();
        // Keyed by each executor's getType; if two report the same type, the later one in the list
        // replaces the earlier.
        executorList.forEach(ruleExecutor -> ruleExecutorMap.put(ruleExecutor.getType(), ruleExecutor));
    }

    @Override
    public boolean evaluateRule(Rule rule, Object fact) {
        String executorType = rule.getType();
        if (!ruleExecutorMap.containsKey(executorType)) {
            throw new RuleExecuteException(MiningErrorCode.NOT_SUPPORT_EXECUTOR_TYPE, executorType);
        }
        return ruleExecutorMap.get(executorType).execute(castFact2Map(fact), rule);
    }

    @Override
    public boolean evaluateRules(List<? extends Rule> ruleList, Object fact) {
        // Converting once here gives each rule the same map instance, since castFact2Map returns a
        // Map argument unchanged.
        Map<String, Object> factMap = castFact2Map(fact);
        if (CollectionUtils.isEmpty(ruleList)) {
            return false;
        }
        // Rules run in list order and the rest are skipped after the first true, so a list of
        // all-false rules gives false.
        for (Rule rule : ruleList) {
            if (evaluateRule(rule, factMap)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> castFact2Map(Object fact) {
        // Null facts become a new empty map. Other non-Map objects go through a fastjson round
        // trip, yielding a JSON object keyed by their serialized property names.
        if (fact == null) {
            return Maps.newHashMap();
        }
        if (fact instanceof Map) {
            return (Map<String, Object>) fact;
        }
        return JSON.parseObject(JSON.toJSONString(fact));
    }

}
