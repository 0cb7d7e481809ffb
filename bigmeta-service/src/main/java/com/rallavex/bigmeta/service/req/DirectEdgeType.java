/*
 * Pairs a direction with a list of edge type names; the no-argument constructor leaves both fields
 * null.
 */
package com.rallavex.bigmeta.service.req;

import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;

import java.util.List;

import lombok.Data;

@Data
public class DirectEdgeType {

    private DirectionEnum directionEnum;
    private List<String> edgeTypeList;

    public DirectEdgeType(DirectionEnum directionEnum, List<String> edgeTypeList) {
        this.directionEnum = directionEnum;
        this.edgeTypeList = edgeTypeList;
    }

    public DirectEdgeType() {
    }
}
