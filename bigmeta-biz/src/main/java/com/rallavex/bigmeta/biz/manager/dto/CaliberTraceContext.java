/*
 * Carries the state of tracing a caliber back through columns: sets of temp, traced, physical and
 * constant columns, task ids, functions, an expression cache, the trace manager and a handler for
 * broken traces. Lombok generates the accessors.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import com.rallavex.bigmeta.biz.manager.ColumnTraceManager;
import com.rallavex.bigmeta.biz.manager.handler.BreakTraceHandler;
import com.rallavex.bigmeta.lineage.visitor.context.CaliberExpressionBuildContext;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import lombok.Data;

@Data
public class CaliberTraceContext extends CaliberExpressionBuildContext {
    private Set<String> tempColumnSet;
    private Set<String> tracedTempColumnSet;
    private ColumnTraceManager columnTraceManager;
    private Map<String, String> expressCacheMap;
    private Set<String> tracedColumnSet;
    private Set<String> physicsColumnSet;
    private Set<String> taskIdSet;
    private BreakTraceHandler breakTraceHandler;
    private Set<String> functions;
    private Set<String> constantColumnSet;


    /**
     * Leaves every field null until the Lombok setters fill them.
     */
    public CaliberTraceContext() {
    }

    /**
     * Shares every collection and helper with the source by reference, so additions in either
     * context show in both; tempColumnSet instead starts as a new empty set, and
     * tracedTempColumnSet is not copied and stays null.
     */
    public CaliberTraceContext(CaliberTraceContext caliberTraceContext) {
        this.tempColumnSet = Sets.newHashSet();
        this.columnTraceManager = caliberTraceContext.getColumnTraceManager();
        this.expressCacheMap = caliberTraceContext.getExpressCacheMap();
        this.tracedColumnSet = caliberTraceContext.getTracedColumnSet();
        this.physicsColumnSet = caliberTraceContext.getPhysicsColumnSet();
        this.taskIdSet = caliberTraceContext.getTaskIdSet();
        this.breakTraceHandler = caliberTraceContext.getBreakTraceHandler();
        this.functions = caliberTraceContext.getFunctions();
        this.constantColumnSet = caliberTraceContext.getConstantColumnSet();
    }
}
