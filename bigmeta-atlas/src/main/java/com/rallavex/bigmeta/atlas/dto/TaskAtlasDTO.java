/*
 * Carries one task's details with the same fields as TaskAtlasModel; virtual is a primitive, so it
 * reads false when unset, and Lombok names its getter isVirtual.
 */
package com.rallavex.bigmeta.atlas.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Task details returned by TaskAtlasReadService.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class TaskAtlasDTO extends BaseAtlasDTO {

    private String taskId;

    private String name;

    private String platform;

    private String content;

    private String description;

    private List<String> principals;

    /** 虚拟任务 */
    private boolean virtual;
}
