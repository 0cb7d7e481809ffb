package com.rallavex.bigmeta.mining.enums;

/**
 * @Description: 传播方向: UP 向上传播 , DOWN 向下传播
 */
public enum PropagateDirection {
    /**
     * BOTH is valid here too, although the header lists only UP and DOWN.
     */
    BOTH, UP, DOWN;
}
