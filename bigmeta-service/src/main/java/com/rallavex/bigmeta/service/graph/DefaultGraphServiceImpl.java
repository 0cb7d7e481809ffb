/*
 * Turns a GraphQueryDTO into a graph traversal, runs it through the shared AlephSessionTemplate
 * and returns either the reached entity guids or the traversed edges. Both public methods answer a
 * null DTO or an empty guid or edge collection with an empty list. buildStatement starts at every
 * entity guid and chains one inE or outE step per edge query; the guid variant keeps all hops,
 * while the edge variant keeps only the first hop, asks for edges and reverses them when that hop
 * is INPUT.
 */
package com.rallavex.bigmeta.service.graph;

import com.rallavex.aleph.core.binding.AlephWrappers;
import com.rallavex.aleph.core.condition.Traversal;
import com.rallavex.aleph.core.condition.common.T;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.service.dto.GraphQueryDTO;
import com.rallavex.bigmeta.service.utils.GraphUtil;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class DefaultGraphServiceImpl implements DefaultGraphService {

    @Resource
    private AlephSessionTemplate sessionTemplate;

    /**
     * 遍历图-查询实体guid列表
     */
    @Override
    public List<String> traverseEntityGuidList(GraphQueryDTO graphQueryDTO) {
        if (null == graphQueryDTO || CollectionUtils.isEmpty(graphQueryDTO.getEntityGuidCollection())
                || CollectionUtils.isEmpty(graphQueryDTO.getEdgeQueryDTOCollection())) {
            return Collections.emptyList();
        }
        // Boolean.FALSE unboxes to needEdge=false, so every edge query becomes a hop; e.g. edge
        // queries [INPUT a, OUTPUT b] chain inE(a) then outE(b).
        String statement = this.buildStatement(graphQueryDTO, Boolean.FALSE);
        return sessionTemplate.selectObjectList(statement);
    }

    /**
     * 遍历图-查询实体guid列表之间的边
     */
    @Override
    public List<Model.E<Object, String, String>> traverseEntityGuidEdgeList(GraphQueryDTO graphQueryDTO) {
        if (null == graphQueryDTO || CollectionUtils.isEmpty(graphQueryDTO.getEntityGuidCollection())
                || CollectionUtils.isEmpty(graphQueryDTO.getEdgeQueryDTOCollection())) {
            return Collections.emptyList();
        }
        String statement = this.buildStatement(graphQueryDTO, Boolean.TRUE);
        DirectionEnum direction = null;
        // Only the first edge query's direction, in the collection's iteration order, is kept,
        // matching buildStatement, which builds just that first hop when edges are requested; the
        // guard above makes the loop run at least once.
        for (GraphQueryDTO.GraphEdgeQueryDTO graphEdgeQueryDTO: graphQueryDTO.getEdgeQueryDTOCollection()) {
            direction = graphEdgeQueryDTO.getDirection();
            break;
        }
        List<Model.E<Object, String, String>> result = sessionTemplate.selectObjectList(statement);
        // The list returned by reverseEdges is not reassigned, so the method returns result itself
        // in either direction.
        if (DirectionEnum.INPUT == direction) {
            // 反转边
            GraphUtil.reverseEdges(result);
        }
        return result;
    }

    /**
     * 构建查询语句
     */
    private String buildStatement(GraphQueryDTO graphQueryDTO, boolean needEdge) {
        Traversal t = AlephWrappers.traversal(graphQueryDTO.getEntityGuidCollection());
        // The builder only feeds the log line; the returned statement comes from t.render(). Guids
        // [g1, g2] log as "(beginEntity:[[g1, g2]]) " because the collection's own brackets are
        // appended inside the literal ones.
        StringBuilder stringBuilder = new StringBuilder("(beginEntity:[");
        stringBuilder.append(graphQueryDTO.getEntityGuidCollection())
                .append("]) ");
        for (GraphQueryDTO.GraphEdgeQueryDTO graphEdgeQueryDTO: graphQueryDTO.getEdgeQueryDTOCollection()) {
            DirectionEnum direction = graphEdgeQueryDTO.getDirection();
            // Only INPUT takes an incoming step; OUTPUT, any other value and null all fall to
            // outE.
            if (DirectionEnum.INPUT == direction) {
                t.inE(graphEdgeQueryDTO.getEdgeType().edgeType());
                stringBuilder.append(" <- [").append(graphEdgeQueryDTO.getEdgeType().edgeType()).append("] ");
            } else {
                t.outE(graphEdgeQueryDTO.getEdgeType().edgeType());
                stringBuilder.append(" -> [").append(graphEdgeQueryDTO.getEdgeType().edgeType()).append("] ");
            }
            if (needEdge) {
                // 仅遍历第一条边
                break;
            }
        }
        // Adds the E(T.it()) step that the edge-returning queries in these services append before
        // rendering.
        if (needEdge) {
            t.E(T.it());
        }
        String statement = t.render();
        stringBuilder.append(" (endEntity),stmt:").append(statement);
        log.info(stringBuilder.toString());
        return statement;
    }
}
