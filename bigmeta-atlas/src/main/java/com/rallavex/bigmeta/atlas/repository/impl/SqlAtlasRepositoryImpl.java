/*
 * Reads SQL entities through EntityDefaultService, with every request restricted to the type code
 * "Sql", and converts each EntityDefaultDO with SqlAtlasConvert. findOne returns the converted
 * single result for a tenant and guid, while findAll makes one list call for the whole Guids batch
 * and builds a map keyed by each model's own guid.
 */
package com.rallavex.bigmeta.atlas.repository.impl;

import com.rallavex.bigmeta.atlas.convert.SqlAtlasConvert;
import com.rallavex.bigmeta.atlas.model.SqlAtlasModel;
import com.rallavex.bigmeta.atlas.repository.SqlAtlasRepository;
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
public class SqlAtlasRepositoryImpl implements SqlAtlasRepository {

    @Resource
    private EntityDefaultService entityDefaultService;

    @Override
    public SqlAtlasModel findOne(Guid guid) {
        EntityDefaultRequest entityDefaultRequest = new EntityDefaultRequest();
        entityDefaultRequest.setTenantId(guid.getTenantId().getId());
        entityDefaultRequest.setGuid(guid.getGuid());
        entityDefaultRequest.setTypeCode("Sql");

        EntityDefaultDO entityDefaultDO = entityDefaultService.selectEntityDefault(entityDefaultRequest);
        return SqlAtlasConvert.fromDO(entityDefaultDO);
    }

    @Override
    public Map<String, SqlAtlasModel> findAll(Guids guids) {
        List<EntityDefaultDO> entityDefaultDOList = entityDefaultService.selectEntityDefaultList(
            guids.getTenantId().getId(), "Sql", guids.getGuids());
        // No rows yields the immutable Collections.emptyMap(); a non-empty list yields a new
        // HashMap, which may still be empty if every guid is blank.
        if (CollectionUtils.isEmpty(entityDefaultDOList)) {
            return Collections.emptyMap();
        }

        Map<String, SqlAtlasModel> result = Maps.newHashMap();
        for (EntityDefaultDO entityDefaultDO : entityDefaultDOList) {
            SqlAtlasModel sqlAtlasModel = SqlAtlasConvert.fromDO(entityDefaultDO);
            // Blank guids (null, empty or whitespace) are skipped; a repeated guid keeps the last
            // model put, since HashMap.put replaces the earlier value.
            if (StringUtils.isBlank(sqlAtlasModel.getGuid())) {
                continue;
            }

            result.put(sqlAtlasModel.getGuid(), sqlAtlasModel);
        }
        return result;
    }
}
