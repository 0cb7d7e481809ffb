package com.rallavex.bigmeta.mining.propagation.rule.model;

/**
 * 表达式
 */
public interface ExpressionNode {
}
