/*
 * Lombok bean grouping a step count, a graph-service DirectionEnum and edge type names.
 */
package com.rallavex.bigmeta.service.req;

import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;
import lombok.Data;

import java.util.List;

@Data
public class MultiStepType{

    private Integer step;
    private DirectionEnum directionEnum;
    private List<String> edgeTypeList;
}
