/*
 * Lifecycle states INIT, PROCESSING and SUCCESS; toString yields the bare constant name, e.g.
 * "PROCESSING".
 */
package com.rallavex.bigmeta.graphservice.enums;

public enum CheckDagNodeEnum {
    /**
     * 初始化
     */
    INIT,
    /**
     * 正在处理
     */
    PROCESSING,
    /**
     * 处理成功
     */
    SUCCESS;
    @Override
    public String toString() {
        return this.name();
    }
}
