package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDatabaseSchemaDO;
import com.rallavex.bigmeta.service.req.EntityDatabaseSchemaRequest;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

public interface EntityDatabaseSchemaService extends IService<EntityDatabaseSchemaDO> {

    EntityDatabaseSchemaDO selectEntityDatabaseSchema(EntityDatabaseSchemaRequest request);

    List<EntityDatabaseSchemaDO> selectEntityDatabaseSchemaByDatabaseGuid(
            EntityDatabaseSchemaRequest request);

    /**
     * Id-start scan of one tenant's rows with a batch size, the same shape as on the database,
     * table and column services.
     */
    List<EntityDatabaseSchemaDO> selectByIdStart(Long tenantId, Long lastId, Integer batchSize);
}
