package com.rallavex.bigmeta.service.graph;

import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.bigmeta.service.dto.GraphQueryDTO;

import java.util.List;

/**
 * Traversal driven entirely by GraphQueryDTO. One method returns the matching entity guids, the
 * other the edges for the same query.
 */
public interface DefaultGraphService {

    /**
     * 根据图查询条件查询所需的实体guid
     *
     * @param graphQueryDTO graphQueryDTO,详见GraphQueryDTO说明
     * @return entity guid list
     */
    List<String> traverseEntityGuidList(GraphQueryDTO graphQueryDTO);

    /**
     * 根据图查询条件查询所需的实体和边信息
     *
     * @param graphQueryDTO graphQueryDTO,详见GraphQueryDTO说明
     * @return edge list
     */
    List<Model.E<Object, String, String>> traverseEntityGuidEdgeList(GraphQueryDTO graphQueryDTO);
}
