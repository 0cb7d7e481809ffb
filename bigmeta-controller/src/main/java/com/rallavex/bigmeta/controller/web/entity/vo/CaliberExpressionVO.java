package com.rallavex.bigmeta.controller.web.entity.vo;

import lombok.Data;

/**
 * One caliber (Process) of a column and its expression.
 */
@Data
public class CaliberExpressionVO {

    private String caliberGuid;

    private String expression;
}
