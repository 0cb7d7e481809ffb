/*
 * Combines a non-empty list of rules under one logic type and evaluates them in order, stopping as
 * soon as the outcome is decided.
 */
package com.rallavex.bigmeta.mining.classification.rule;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.mining.classification.loader.LogicType;

import java.util.List;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;

@Data
public class RuleSet {
  private List<Rule> rules;
  /**
   * rule之间的逻辑，and or
   */
  private LogicType logicType;


  private RuleSet() {
  }

  public static RuleSet of(List<Rule> rules, LogicType logicType) {
    // An empty rule list or a null logic type is rejected at construction.
    if (CollectionUtils.isEmpty(rules) || logicType == null) {
      throw new BigMetaException(MiningErrorCode.CLASSIFICATION_RULE_SET_CONFIG_INVALID);
    }
    RuleSet ruleSet = new RuleSet();
    ruleSet.setRules(rules);
    ruleSet.setLogicType(logicType);
    return ruleSet;
  }

  /**
   * The loop returns false at the first failing rule when isAnd() holds and true at the first
   * passing rule when isOr() holds. Otherwise isAnd() decides the result, so AND over [true, true]
   * gives true. An exception from any rule aborts the whole set.
   */
  public boolean execute(RuleParam ruleParam) {
    for (Rule rule : rules) {
      boolean result = rule.execute(ruleParam);
      if (logicType.isAnd() && !result) {
        return false;
      }
      if (logicType.isOr() && result) {
        return true;
      }
    }
    return logicType.isAnd();
  }


}
