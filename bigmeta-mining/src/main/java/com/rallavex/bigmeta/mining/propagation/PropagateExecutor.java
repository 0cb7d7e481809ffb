package com.rallavex.bigmeta.mining.propagation;

import com.rallavex.bigmeta.mining.model.EntityTagSource;

import java.util.Set;

/**
 * Contract for propagating a tag from one entity; the result is the set of guids to tag.
 */
public interface PropagateExecutor {
    /**
     * 元数据标注抽象接口
     * @param taskId 任务id
     * @param tagSource 标注的源信息(eg:表内/表间 模型id or 规则id)
     * @return 需要标注的元数据guid集合
     */
    Set<String> execute(String taskId, EntityTagSource tagSource);
}
