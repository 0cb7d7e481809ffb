package com.rallavex.bigmeta.atlas.model;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A task (Task entity) as the atlas read model sees it.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class TaskAtlasModel extends BaseAtlasModel {

    private String taskId;

    private String name;

    private String platform;

    private String content;

    private String description;

    private List<String> principals;

    /** 虚拟任务 */
    private boolean virtual;
}
