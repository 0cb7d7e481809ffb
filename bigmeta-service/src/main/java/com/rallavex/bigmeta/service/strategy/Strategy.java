/*
 * Generic contract for a strategy that exposes the condition it handles.
 */
package com.rallavex.bigmeta.service.strategy;

public interface Strategy<T> {

    /**
     * 策略信息
     */
    T getCondition();

}
