/*
 * Serializable Lombok data holder for two lists of rule definitions, kept as up and down lists.
 */
package com.rallavex.bigmeta.mining.classification.rule;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class PropagationRuleSet implements Serializable {
  private List<RuleDefinition> upRuleList;
  private List<RuleDefinition> downRuleList;
}
