package com.rallavex.bigmeta.common;

import com.rallavex.bigmeta.convert.model.EntityData;
import com.rallavex.bigmeta.convert.schema.base.BaseEntity;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What MessageParser.parse answers for one message: the per-statement results with their entities,
 * how many statements succeeded and failed, and the task they came from when the message is a task.
 */
@Data
@NoArgsConstructor
public class MessageResolveResult {

    private List<Result<List<EntityData<BaseEntity>>>> results;

    private int success;

    private int failure;

    private String taskId;

    private String taskName;

    private String platform;

    public MessageResolveResult(List<Result<List<EntityData<BaseEntity>>>> results, int success, int failure) {
        this.results = results;
        this.success = success;
        this.failure = failure;
    }

    public MessageResolveResult(List<Result<List<EntityData<BaseEntity>>>> results, int success, int failure,
                                String taskId, String taskName, String platform) {
        this(results, success, failure);
        this.taskId = taskId;
        this.taskName = taskName;
        this.platform = platform;
    }
}
