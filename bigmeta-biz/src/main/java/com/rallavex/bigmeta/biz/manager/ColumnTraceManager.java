package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.manager.dto.CaliberTraceContext;
import com.rallavex.bigmeta.biz.manager.dto.ColumnTraceDTO;
import com.rallavex.bigmeta.biz.manager.handler.BreakTraceHandler;

import java.util.List;

/**
 * trace takes direction as a plain String, unlike the DirectionEnum used by the lineage managers.
 * It has no start column argument of its own.
 */
public interface ColumnTraceManager {

    /**
     * 列表达式查询
     *
     * @param columnGuid
     * @return
     */
    String directCaliberExpression(String columnGuid, CaliberTraceContext context);

    /**
     * 列溯源算法重要实现
     *
     * @return
     */
    List<ColumnTraceDTO> trace(String direction, BreakTraceHandler breakTraceHandler, int depth);

}
