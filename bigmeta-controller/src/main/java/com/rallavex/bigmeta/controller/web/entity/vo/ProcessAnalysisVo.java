/*
 * Bundles a process-analysis result: the data-column GUIDs, each held once by the set, plus the
 * ProcessAnalysisDTO result list.
 */
package com.rallavex.bigmeta.controller.web.entity.vo;

import com.rallavex.bigmeta.biz.manager.dto.ProcessAnalysisDTO;
import lombok.Data;

import java.util.List;
import java.util.Set;

@Data
public class ProcessAnalysisVo {

    /**
     * 所有数据列
     */
    private Set<String> columnGuidSet;

    /**
     * 结果
     */
    private List<ProcessAnalysisDTO> resultList;
}
