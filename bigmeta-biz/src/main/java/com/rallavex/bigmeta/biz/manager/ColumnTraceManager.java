package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.manager.dto.CaliberTraceContext;
import com.rallavex.bigmeta.biz.manager.dto.ColumnTraceDTO;
import com.rallavex.bigmeta.biz.manager.handler.BreakTraceHandler;

import java.util.List;

/**
 * trace takes the target column id as a plain String, a break handler and a maximum level.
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
    List<ColumnTraceDTO> trace(String targetColumnId, BreakTraceHandler breakTraceHandler, int maxLevel);

}
