package com.rallavex.bigmeta.service.req;

import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;

import java.util.List;

import lombok.Data;

/**
 * Multi-step lineage query from one vertex: walk the given edge types in a direction up to a depth,
 * and return the vertices of the given type code.
 */
@Data
public class LineageRequest {

    private Long tenantId;

    /** 起始顶点guid */
    private String guid;

    /** 返回顶点的类型 */
    private String typeCode;

    /** 最大步数 */
    private Integer maxDepth;

    private DirectionEnum direction;

    /** 遍历的边类型 */
    private List<String> edgeTypeList;
}
