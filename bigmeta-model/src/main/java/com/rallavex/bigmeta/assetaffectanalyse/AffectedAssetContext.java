package com.rallavex.bigmeta.assetaffectanalyse;

/**
 * 受影响资产上下文信息基类, 各种不同的影响根据子类进行特定实现即可，不需要定义统一的公共属性
 *
 */
public interface AffectedAssetContext {
}
