/*
 * Spring service for searching database entities, implementing EntityDatasourceManger with an
 * injected EntityDatabaseService; its single search method takes name, guid, tenant and paging
 * arguments.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.bigmeta.biz.manager.EntityDatasourceManger;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.entity.DatabaseModel;
import com.rallavex.bigmeta.service.EntityDatabaseService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class EntityDatasourceMangerImpl implements EntityDatasourceManger {

    @Resource
    EntityDatabaseService entityDatabaseService;

    @Override
    public Pagination<DatabaseModel> searchDatabaseList(String name, String guid, Long tenantId, Long pageSize, Long pageNum) {
        return null;
    }

}
