/*
 * Upserts pipeline execution records keyed by tenant and DAG run id: save looks the pair up with
 * query, then updates the found row by its ID or inserts a new one, returning the mapper's
 * affected-row count.
 */
package com.rallavex.bigmeta.dao.facade.ingestion;

import com.rallavex.bigmeta.dao.dataobj.ingestion.IngestionPipelineExecutionDO;
import com.rallavex.bigmeta.dao.mapper.rdms.IngestionPipelineExecutionMapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class IngestionPipelineExecutionDao {
    @Resource
    private IngestionPipelineExecutionMapper pipelineExecutionMapper;

    public int save(IngestionPipelineExecutionDO pipelineExecutionDO) {
        IngestionPipelineExecutionDO pipelineExecutionDoInDb =
            query(pipelineExecutionDO.getTenantId(), pipelineExecutionDO.getDagRunId());
        if (pipelineExecutionDoInDb != null) {
            // Copying the stored ID onto the incoming object is what makes the update below target
            // the existing row.
            pipelineExecutionDO.setId(pipelineExecutionDoInDb.getId());
            return pipelineExecutionMapper.update(pipelineExecutionDO,
                new QueryWrapper<IngestionPipelineExecutionDO>().eq("ID", pipelineExecutionDO.getId()));
        }
        return pipelineExecutionMapper.insert(pipelineExecutionDO);
    }

    public IngestionPipelineExecutionDO query(Long tenantId, String dagRunId) {
        List<IngestionPipelineExecutionDO> list = pipelineExecutionMapper.selectList(
            new QueryWrapper<IngestionPipelineExecutionDO>().eq("TENANT_ID", tenantId).eq("DAG_RUN_ID", dagRunId));
        if (!CollectionUtils.isEmpty(list)) {
            // No ordering is applied, so if several rows share the pair, which one is returned is
            // up to the database.
            return list.get(0);
        }
        return null;
    }

    public IngestionPipelineExecutionDao setPipelineExecutionMapper(
        IngestionPipelineExecutionMapper pipelineExecutionMapper) {
        this.pipelineExecutionMapper = pipelineExecutionMapper;
        return this;
    }
}
