/*
 * Carries an operator-level lineage graph made of operator nodes and table nodes linked by
 * relations, built with the builder or either constructor.
 */
package com.rallavex.bigmeta.controller.web.lineage.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OperatorLineageVO {

    private List<OperatorNodeVO> operatorNodes;

    private List<TableNodeVO> tableNodes;

    private List<RelationVO> relations;
}
