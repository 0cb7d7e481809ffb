package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.manager.dto.ProcessAnalysisDTO;
import com.rallavex.bigmeta.biz.manager.dto.ProcessExpressionDTO;

import java.util.List;

/**
 * type narrows the expression query. The per-process analysis query also takes the column guid
 * being analysed.
 */
public interface ProcessManager {

    /**
     * 使用列ID获取加工表达式
     *
     * @param columnGuid 列GUID
     * @param type       类型
     * @return 加工表达式列表
     */
    List<ProcessExpressionDTO> queryProcessExpressionDTOByColumnGuid(Long tenantId, String columnGuid, String type);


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
    ProcessAnalysisDTO queryProcessAnalysisDTOByProcessGuid(Long tenantId, String processGuid, String columnGuid);
}
