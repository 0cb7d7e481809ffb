/*
 * Groups one analysed SQL statement, its original text, and its direct and indirect calculation
 * processes.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import lombok.Data;

@Data
public class ProcessAnalysisDTO {

    private String sql;

    private String originSql;

    private DirectCalculateProcessDTO directCalculateProcess;

    private IndirectCalculateProcessDTO inDirectCalculateProcess;

}
