package com.rallavex.bigmeta.mining.classification.rule;

/**
 * 分类对应的表项类型
 */
public enum RuleEntityType {
  /**
   * 按列分分类
   */
  COLUMN;
}
