/*
 * Loads task metadata from EntityDefaultService and converts each record with TaskAtlasConvert,
 * either one task by tenant-scoped guid or a batch returned as a map keyed by guid.
 */
package com.rallavex.bigmeta.atlas.repository.impl;

import com.rallavex.bigmeta.atlas.convert.TaskAtlasConvert;
import com.rallavex.bigmeta.atlas.model.TaskAtlasModel;
import com.rallavex.bigmeta.atlas.repository.TaskAtlasRepository;
import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Guids;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.service.EntityDefaultService;
import com.rallavex.bigmeta.service.req.EntityDefaultRequest;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class TaskAtlasRepositoryImpl implements TaskAtlasRepository {

    @Resource
    private EntityDefaultService entityDefaultService;

    @Override
    public TaskAtlasModel findOne(Guid guid) {
        EntityDefaultRequest request = new EntityDefaultRequest();
        // Tenant id and guid are both taken from the Guid, which must be non-null along with its
        // tenant id.
        request.setTenantId(guid.getTenantId().getId());
        request.setGuid(guid.getGuid());
        return TaskAtlasConvert.fromDO(entityDefaultService.selectEntityDefault(request));
    }

    @Override
    public Map<String, TaskAtlasModel> findAll(Guids guids) {
        // Passes the entity type "Task" together with the tenant and guid list, so one service
        // call fetches all the rows.
        List<EntityDefaultDO> entityDefaultDOList = entityDefaultService.selectEntityDefaultList(guids.getTenantId().getId(), "Task", guids.getGuids());
        if (CollectionUtils.isEmpty(entityDefaultDOList)) {
            // A null or empty result gives an immutable empty map; otherwise the caller gets a
            // mutable HashMap.
            return Collections.emptyMap();
        }
        Map<String, TaskAtlasModel> result = Maps.newHashMap();
        entityDefaultDOList.forEach(entityDefaultDO -> {
            // Rows with a null, empty or whitespace-only guid are skipped, so the map never has a
            // blank key.
            if (StringUtils.isBlank(entityDefaultDO.getGuid())) {
                return;
            }
            // If two rows share a guid, the later row overwrites the earlier one, so the map holds
            // at most one model per guid.
            result.put(entityDefaultDO.getGuid(), TaskAtlasConvert.fromDO(entityDefaultDO));
        });
        return result;
    }
}
