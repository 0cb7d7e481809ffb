package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.manager.dto.ProcessAnalysisDTO;
import com.rallavex.bigmeta.biz.manager.dto.ProcessExpressionDTO;

import java.util.List;

/**
 * usePattern narrows the expression query and the per-process query. The by-column analysis query
 * takes none.
 */
public interface ProcessManager {

    /**
     * 使用列ID获取加工表达式
     *
     * @param columnGuid 列GUID
     * @param usePattern 使用模式
     * @return 加工表达式列表
     */
    List<ProcessExpressionDTO> queryProcessExpressionDTOByColumnGuid(Long tenantId, String columnGuid, String usePattern);


    /**
     * 使用列
     *
     * @param columnGuid
     * @return
     */
    List<ProcessAnalysisDTO> queryProcessAnalysisDTOByColumnGuid(Long tenantId, String columnGuid);

    /**
     * 使用处理过程
     *
     * @param processGuid
     * @return
     */
    ProcessAnalysisDTO queryProcessAnalysisDTOByProcessGuid(Long tenantId, String processGuid, String usePattern);
}
