/*
 * Carries a lineage query over target guids with direction and depth, plus an optional table guid
 * list and relation type.
 */
package com.rallavex.bigmeta.controller.web.lineage.request;

import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.common.validator.Enum;

import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Range;

/**
 * When validated, guidList and direction must be non-empty, direction must pass the Enum check
 * against DirectionEnum, and depth must be 1 to 3 inclusive; tableGuidList and relationType may be
 * null.
 */
@Data
public class LineageRequest {
    /**
     * target guid list
     */
    @NotEmpty(message = "guid list is null")
    private List<String> guidList;

    /**
     * lineage direction
     */
    @NotEmpty(message = "direction is null")
    @Enum(value = DirectionEnum.class, message = "direction is incorrect")
    private String direction;

    /**
     * depth
     */
    @NotNull(message = "depth is null")
    @Range(min = 1, max = 3, message = "depth ranges from 1 to 3")
    private Integer depth;

    /**
     * table guid list
     */
    private List<String> tableGuidList;

    /**
     * relation type
     */
    private String relationType;
}
