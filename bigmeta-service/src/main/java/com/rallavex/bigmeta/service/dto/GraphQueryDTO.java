/*
 * Carries a graph query: a collection of entity guids, plus edge queries that each pair an edge
 * type with one direction. Lombok generates the accessors.
 */
package com.rallavex.bigmeta.service.dto;

import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum;

import java.util.Collection;

import lombok.Data;
import lombok.Getter;

@Data
public class GraphQueryDTO {

    private Collection<String> entityGuidCollection;
    private Collection<GraphEdgeQueryDTO> edgeQueryDTOCollection;

    @Getter
    public static class GraphEdgeQueryDTO {

        private final EdgeTypeEnum edgeType;
        private final DirectionEnum direction;

        public GraphEdgeQueryDTO(EdgeTypeEnum edgeType, DirectionEnum direction) {
            // Rejects a null edge type, a null direction and BOTH, so each edge query points one
            // way. For example, (type, BOTH) throws PARAMS_CHECK_ERROR_1.
            if (null == edgeType || null == direction || DirectionEnum.BOTH == direction) {
                throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
            }
            this.edgeType = edgeType;
            this.direction = direction;
        }
    }
}
