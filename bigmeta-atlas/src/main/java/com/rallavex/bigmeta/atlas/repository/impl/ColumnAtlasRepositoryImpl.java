/*
 * Reads column entities through EntityColumnService and converts them with ColumnAtlasConvert.
 * Both lookups build an EntityColumnRequest carrying the tenant id unwrapped from the argument's
 * TenantId; findOne adds a single guid and findAll the whole guid list, so a batch costs one
 * service call.
 */
package com.rallavex.bigmeta.atlas.repository.impl;

import com.rallavex.bigmeta.atlas.convert.ColumnAtlasConvert;
import com.rallavex.bigmeta.atlas.model.ColumnAtlasModel;
import com.rallavex.bigmeta.atlas.repository.ColumnAtlasRepository;
import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Guids;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class ColumnAtlasRepositoryImpl implements ColumnAtlasRepository {

    @Resource
    private EntityColumnService entityColumnService;

    @Override
    public ColumnAtlasModel findOne(Guid guid) {
        EntityColumnRequest request = new EntityColumnRequest();
        request.setTenantId(guid.getTenantId().getId());
        request.setGuid(guid.getGuid());

        return ColumnAtlasConvert.fromDO(entityColumnService.selectEntityColumn(request));
    }

    @Override
    public Map<String, ColumnAtlasModel> findAll(Guids guids) {
        EntityColumnRequest request = new EntityColumnRequest();
        request.setTenantId(guids.getTenantId().getId());
        request.setGuidList(guids.getGuids());

        // Map keys come from ColumnAtlasConvert.fromDOMap over the service's map, not from this
        // class.
        return ColumnAtlasConvert.fromDOMap(entityColumnService.selectEntityColumnMapByGuidList(request));
    }
}
