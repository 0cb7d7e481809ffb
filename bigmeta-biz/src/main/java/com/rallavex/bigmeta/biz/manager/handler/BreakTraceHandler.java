/*
 * Decides whether lineage tracing should stop at a given column id.
 */
package com.rallavex.bigmeta.biz.manager.handler;

public interface BreakTraceHandler {

    boolean canBreak(String columnId);
}
