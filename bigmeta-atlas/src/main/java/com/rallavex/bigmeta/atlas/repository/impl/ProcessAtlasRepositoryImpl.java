/*
 * Loads process entities through EntityDefaultService, with every request restricted to the type
 * code "Process", and turns each EntityDefaultDO into a ProcessAtlasModel with
 * ProcessAtlasConvert. findOne issues one request for a tenant and guid; findAll fetches the
 * matching entities in one list call and indexes them by the converted model's guid.
 */
package com.rallavex.bigmeta.atlas.repository.impl;

import com.rallavex.bigmeta.atlas.convert.ProcessAtlasConvert;
import com.rallavex.bigmeta.atlas.model.ProcessAtlasModel;
import com.rallavex.bigmeta.atlas.repository.ProcessAtlasRepository;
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
public class ProcessAtlasRepositoryImpl implements ProcessAtlasRepository {

    @Resource
    private EntityDefaultService entityDefaultService;

    @Override
    public ProcessAtlasModel findOne(Guid guid) {
        EntityDefaultRequest entityDefaultRequest = new EntityDefaultRequest();
        entityDefaultRequest.setTenantId(guid.getTenantId().getId());
        entityDefaultRequest.setGuid(guid.getGuid());
        entityDefaultRequest.setTypeCode("Process");

        EntityDefaultDO entityDefaultDO = entityDefaultService.selectEntityDefault(entityDefaultRequest);
        return ProcessAtlasConvert.fromDO(entityDefaultDO);
    }

    @Override
    public Map<String, ProcessAtlasModel> findAll(Guids guids) {
        List<EntityDefaultDO> entityDefaultDOList = entityDefaultService.selectEntityDefaultList(
            guids.getTenantId().getId(), "Process", guids.getGuids());
        // A null or empty list returns the immutable Collections.emptyMap(), whereas a found batch
        // returns a mutable HashMap.
        if (CollectionUtils.isEmpty(entityDefaultDOList)) {
            return Collections.emptyMap();
        }

        Map<String, ProcessAtlasModel> result = Maps.newHashMap();
        for (EntityDefaultDO entityDefaultDO : entityDefaultDOList) {
            ProcessAtlasModel processAtlasModel = ProcessAtlasConvert.fromDO(entityDefaultDO);
            // Models whose guid is null, empty or whitespace are dropped; with duplicate guids the
            // later entry overwrites the earlier, e.g. converted guids "a", " ", "a" give one
            // entry holding the third model.
            if (StringUtils.isBlank(processAtlasModel.getGuid())) {
                continue;
            }

            result.put(processAtlasModel.getGuid(), processAtlasModel);
        }
        return result;
    }
}
