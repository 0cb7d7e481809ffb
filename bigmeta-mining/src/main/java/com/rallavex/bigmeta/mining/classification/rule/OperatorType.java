package com.rallavex.bigmeta.mining.classification.rule;

/**
 * Rule.checkRightValues and Rule.execute switch on every constant, so a new constant needs a case
 * in both.
 */
public enum OperatorType {
  /**
   * 等于
   */
  EQUALS,
  /**
   * 包含
   */
  CONTAINS,
  /**
   * 包含任何，只要有一个即可
   */
  CONTAINS_ANY,
  /**
   * 包含所有，左右值都必须包含
   */
  CONTAINS_ALL,
  /**
   * 是否为纯数字
   */
  ISNUMERIC,
  /**
   * 区间
   */
  BETWEEN,
  /**
   * 在之内
   */
  IN;


}
