/*
 * Lombok response bean that pairs a list of EntityResponse with a list of RelationResponse.
 */
package com.rallavex.bigmeta.service.res;

import lombok.Data;

import java.util.Collections;
import java.util.List;

@Data
public class EntityRelationResponse {
    private List<EntityResponse> entities;
    private List<RelationResponse> relationResponses;

    /**
     * Both lists are set to Collections.emptyList, so callers can iterate without null checks, but
     * adding to them throws UnsupportedOperationException.
     */
    public static EntityRelationResponse emptyResponse() {
        EntityRelationResponse entityRelationResponse = new EntityRelationResponse();
        entityRelationResponse.setEntities(Collections.emptyList());
        entityRelationResponse.setRelationResponses(Collections.emptyList());
        return entityRelationResponse;
    }

}
