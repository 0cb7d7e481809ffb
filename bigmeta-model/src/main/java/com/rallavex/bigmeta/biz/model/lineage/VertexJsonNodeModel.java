package com.rallavex.bigmeta.biz.model.lineage;

import lombok.Data;

/**
 * The json attributes of an operator or virtual column vertex.
 */
@Data
public class VertexJsonNodeModel {

    private String name;

    /**
     * 算子类型
     */
    private String type;

    private String value;

    /**
     * 所属分组
     */
    private Integer group;

    /**
     * 虚拟字段所属临时表名
     */
    private String tableName;

    private Integer position;
}
