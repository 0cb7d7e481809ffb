/*
 * View of a column's process type and its expressions.
 */
package com.rallavex.bigmeta.controller.web.entity.vo;

import com.rallavex.bigmeta.biz.manager.dto.ProcessExpressionDTO;

import java.util.List;

import lombok.Data;

@Data
public class ColumnProcessOverviewVo {

    private String processType;

    private List<ProcessExpressionDTO> processExpressionList;

    /**
     * Starts true; the boxed Boolean.TRUE is unboxed into the primitive field.
     */
    private boolean ok = Boolean.TRUE;

}
