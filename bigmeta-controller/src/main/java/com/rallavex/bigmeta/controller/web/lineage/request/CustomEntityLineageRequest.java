/*
 * Carries a custom-entity lineage query: target guids and entity type, direction, depth, an
 * optional task guid, relation names and an expand-all flag.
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
 * When validated, direction must be non-empty and pass the Enum check against DirectionEnum, and
 * depth must be 1 to 3 inclusive; guids, entityType, taskGuid and relations have no constraint,
 * and extendAll stays false unless the request sets it.
 */
@Data
public class CustomEntityLineageRequest {
    /**
     * target guids
     */
    private List<String> guids;

    /**
     * target entity type
     */
    private String entityType;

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
     * taskGuid
     */
    private String taskGuid;

    /**
     * relations
     */
    private List<String> relations;

    /**
     * 全部展开
     */
    private boolean extendAll = false;
}
