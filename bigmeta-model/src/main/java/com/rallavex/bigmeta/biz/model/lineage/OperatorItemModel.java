package com.rallavex.bigmeta.biz.model.lineage;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One operator or virtual column inside an operator node of the lineage graph.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OperatorItemModel {

    /**
     * 顶点guid
     */
    private String id;

    /**
     * 算子类型, e.g. SELECT; empty for a virtual column
     */
    private String type;

    private String value;

    private Integer group;

    private Integer position;
}
