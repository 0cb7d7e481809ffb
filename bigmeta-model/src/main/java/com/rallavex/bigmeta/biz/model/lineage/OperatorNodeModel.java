package com.rallavex.bigmeta.biz.model.lineage;

import java.util.List;

import lombok.Data;

/**
 * An operator node of the lineage graph: the items of one group (type code plus group as id).
 */
@Data
public class OperatorNodeModel {

    private String id;

    private String name;

    /**
     * 节点类型, e.g. OPERATOR, TEMPORARY
     */
    private String type;

    private List<OperatorItemModel> children;
}
