package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;

import java.util.List;

/**
 * 过程血缘操作
 */
public interface ProcessLineageManager {

    /**
     * 构建表生成任务为中心的表-列图
     *
     * @param processGuid
     * @return
     */
    List<Entity> tempTableColumnEntitySubgraph(String processGuid);

}
