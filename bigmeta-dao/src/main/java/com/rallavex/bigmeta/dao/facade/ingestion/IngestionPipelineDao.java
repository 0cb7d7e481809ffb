/*
 * Stores and reads ingestion pipeline rows through the injected mapper, mostly scoped by tenant,
 * datasource type and datasource name. save reuses the most recently updated matching row, or
 * inserts a new one; either way status becomes 0, the value queryValidPipelineList selects on.
 * query returns the newest row whose name contains the given text. queryByPipelineName and
 * getPipelineNameInDb search by name alone, with no tenant filter.
 */
package com.rallavex.bigmeta.dao.facade.ingestion;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.rallavex.bigmeta.dao.dataobj.ingestion.IngestionPipelineDO;
import com.rallavex.bigmeta.dao.mapper.rdms.IngestionPipelineMapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class IngestionPipelineDao {
    @Resource
    private IngestionPipelineMapper ingestionPipelineMapper;

    public void save(Long tenantId, String datasourceType, String datasourceName, JSONObject ingestionPipeline,
        String pipelineName, String ingestionType) {

        // The lookup matches the pipeline name exactly. A blank name matches any pipeline of
        // this datasource.
        QueryWrapper<IngestionPipelineDO> existingWrapper =
            new QueryWrapper<IngestionPipelineDO>().eq("TENANT_ID", tenantId)
                .eq("DATASOURCE_TYPE", datasourceType)
                .eq("DATASOURCE_NAME", datasourceName)
                .orderByDesc("GMT_UPDATE");
        if (StringUtils.isNotBlank(pipelineName)) {
            existingWrapper.eq("PIPELINE_NAME", pipelineName);
        }
        List<IngestionPipelineDO> existingList = ingestionPipelineMapper.selectList(existingWrapper);
        // Only the newest match by GMT_UPDATE is reused; with a blank name this may be a pipeline
        // of another name, which then takes the new definition.
        IngestionPipelineDO existingDO = CollectionUtils.isEmpty(existingList) ? null : existingList.get(0);
        if (existingDO != null) {
            existingDO.setIngestionPipeline(ingestionPipeline);
            // Status 0 marks the pipeline as valid for queryValidPipelineList, so saving also
            // reactivates a row that had any other status.
            existingDO.setStatus(0);
            existingDO.setIngestionType(ingestionType);
            // The update is keyed on the chosen row's ID, so other rows that matched the same
            // lookup are left unchanged.
            ingestionPipelineMapper.update(existingDO, new QueryWrapper<IngestionPipelineDO>().eq("ID", existingDO.getId()));
            return;
        }

        IngestionPipelineDO ingestionPipelineDO = IngestionPipelineDO.builder()
            .datasourceType(datasourceType)
            .datasourceName(datasourceName)
            .pipelineName(pipelineName)
            .ingestionPipeline(ingestionPipeline)
            .status(0)
            .ingestionType(ingestionType)
            .build();
        ingestionPipelineDO.setTenantId(tenantId);
        ingestionPipelineMapper.insert(ingestionPipelineDO);
    }

    public IngestionPipelineDO query(Long tenantId, String datasourceType, String datasourceName,
        String pipelineName) {
        QueryWrapper<IngestionPipelineDO> queryWrapper =
            new QueryWrapper<IngestionPipelineDO>().eq("TENANT_ID", tenantId)
                .eq("DATASOURCE_TYPE", datasourceType)
                .eq("DATASOURCE_NAME", datasourceName)
                .orderByDesc("GMT_UPDATE");
        if (StringUtils.isNotBlank(pipelineName)) {
            // This is a contains match ('%name%') that ignores case, not an equality check.
            queryWrapper.apply("PIPELINE_NAME ILIKE {0}", "%" + pipelineName + "%");
        }
        List<IngestionPipelineDO> ingestionPipelineDoList = ingestionPipelineMapper.selectList(queryWrapper);
        if (!CollectionUtils.isEmpty(ingestionPipelineDoList)) {
            // Rows are sorted newest first, so a search text like 'ord' that hits both 'orders'
            // and 'old_orders' yields whichever was updated last.
            return ingestionPipelineDoList.get(0);
        }
        return null;
    }

    public IngestionPipelineDO queryByPipelineName(String pipelineName) {
        LambdaQueryWrapper<IngestionPipelineDO> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.eq(IngestionPipelineDO::getPipelineName, pipelineName);
        // selectOne returns null when nothing matches and throws when several rows share the name,
        // including rows of different tenants.
        return ingestionPipelineMapper.selectOne(lambdaQueryWrapper);
    }

    public Boolean updatePipeline(IngestionPipelineDO ingestionPipelineDO) {
        // The affected-row count from updateById is discarded, so the result is true even when no
        // row has this ID.
        ingestionPipelineMapper.updateById(ingestionPipelineDO);
        return true;
    }

    public String getPipelineNameInDb(String segmentalPipelineName) {
        LambdaQueryWrapper<IngestionPipelineDO> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        // likeLeft puts the wildcard on the left ('%segment'), so the name must end with the
        // segment: 'orders' finds 'mysql_db_orders'.
        lambdaQueryWrapper.likeLeft(IngestionPipelineDO::getPipelineName, segmentalPipelineName);
        IngestionPipelineDO ingestionPipelineDO = ingestionPipelineMapper.selectOne(lambdaQueryWrapper);
        // The caller must ensure exactly one stored name ends with the segment, since selectOne
        // throws on several matches and its result is dereferenced directly.
        return ingestionPipelineDO.getPipelineName();
    }

    /**
     * Returns this so the mapper can be set in a call chain when the object is not filled by
     * injection.
     */
    public IngestionPipelineDao setIngestionPipelineMapper(IngestionPipelineMapper ingestionPipelineMapper) {
        this.ingestionPipelineMapper = ingestionPipelineMapper;
        return this;
    }

    /**
     * 获取所有有效的灌数流程信息
     */
    public List<IngestionPipelineDO> queryValidPipelineList() {
        LambdaQueryWrapper<IngestionPipelineDO> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        // Status 0 is the value save always writes; rows of every tenant are returned, lowest ID
        // first.
        lambdaQueryWrapper.eq(IngestionPipelineDO::getStatus, 0);
        lambdaQueryWrapper.orderByAsc(BaseDO::getId);
        return ingestionPipelineMapper.selectList(lambdaQueryWrapper);
    }
}
