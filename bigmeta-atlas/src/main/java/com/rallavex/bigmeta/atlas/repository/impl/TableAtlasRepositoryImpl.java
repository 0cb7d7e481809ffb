/*
 * Loads table metadata from EntityTableService and converts it with TableAtlasConvert, either one
 * table by tenant-scoped guid or a batch returned as a map keyed by guid string.
 */
package com.rallavex.bigmeta.atlas.repository.impl;

import com.rallavex.bigmeta.atlas.convert.TableAtlasConvert;
import com.rallavex.bigmeta.atlas.model.TableAtlasModel;
import com.rallavex.bigmeta.atlas.repository.TableAtlasRepository;
import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Guids;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.req.EntityTableRequest;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class TableAtlasRepositoryImpl implements TableAtlasRepository {

    @Resource
    private EntityTableService entityTableService;

    @Override
    public TableAtlasModel findOne(Guid guid) {
        EntityTableRequest entityTableRequest = new EntityTableRequest();
        // The Guid and its tenant id are dereferenced directly, so both must be non-null.
        entityTableRequest.setGuid(guid.getGuid());
        entityTableRequest.setTenantId(guid.getTenantId().getId());
        return TableAtlasConvert.fromDO(entityTableService.selectEntityTable(entityTableRequest));
    }

    @Override
    public Map<String, TableAtlasModel> findAll(Guids guids) {
        // One service call loads the whole batch, using the single tenant id carried by Guids for
        // every guid in it.
        return TableAtlasConvert.fromDOMap(entityTableService.selectEntityTableMapByGuidList(guids.getTenantId().getId(), guids.getGuids()));
    }
}
