/*
 * Holds the join, where and group-by expression strings of a query, with Lombok accessors,
 * constructors and a builder.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ProcessFilterConditionDTO {

    private String joinExpression;

    private String whereExpression;

    private String groupByExpression;
}
