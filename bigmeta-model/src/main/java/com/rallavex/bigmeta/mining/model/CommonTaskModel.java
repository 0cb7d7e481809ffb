/*
 * Lombok-backed task record joining a task id, type, status, column guid and version,
 * classification results and free context.
 */
package com.rallavex.bigmeta.mining.model;

import com.rallavex.bigmeta.mining.enums.ClassificationTaskTypeEnum;
import com.rallavex.bigmeta.mining.enums.TaskStatusEnum;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class CommonTaskModel implements Serializable {

    private static final long serialVersionUID = 1066977885070922896L;

    /**
     * Private, unlike the protected fields, so subclasses reach it only through accessors.
     */
    private Long tenantId;

    protected String taskId;

    protected ClassificationTaskTypeEnum taskType;

    protected TaskStatusEnum status;

    protected String columnGuid;

    protected List<String> classifyResult;

    protected Long columnVersion;

    protected Map<Object, Object> taskContext;

    /**
     * A Boolean, so null stays apart from false.
     */
    protected Boolean fromVersionChange;

}
