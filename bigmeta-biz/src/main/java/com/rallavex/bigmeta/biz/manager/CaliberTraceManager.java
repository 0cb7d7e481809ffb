package com.rallavex.bigmeta.biz.manager;

/**
 * 口径溯源接口
 */
public interface CaliberTraceManager {

}
