/*
 * Preprocessing choices applied to a rule's left value before comparison.
 */
package com.rallavex.bigmeta.mining.classification.rule;

public enum RuleFunction {

  /**
   * 长度
   */
  LENGTH,
  /**
   * 子串
   */
  SUBSTRING,

  /**
   * 不做任何处理
   */
  NONE;


}
