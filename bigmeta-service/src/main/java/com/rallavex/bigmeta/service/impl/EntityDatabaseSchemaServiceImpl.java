/*
 * Reads database schema metadata rows for a tenant directly through the mapper, with no caching
 * layer. A single schema is fetched by guid hash and, when a version is requested, overlaid with
 * that version's content from the meta version handle. Schemas can also be listed by their parent
 * database guid or scanned in id order within one tenant.
 */
package com.rallavex.bigmeta.service.impl;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseGraphDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDatabaseSchemaDO;
import com.rallavex.bigmeta.dao.mapper.rdms.EntityDatabaseSchemaMapper;
import com.rallavex.bigmeta.metalake.model.MetaVersionModel;
import com.rallavex.bigmeta.service.EntityDatabaseSchemaService;
import com.rallavex.bigmeta.service.handle.MetaVersionHandle;
import com.rallavex.bigmeta.service.req.EntityDatabaseSchemaRequest;
import com.rallavex.bigmeta.service.strategy.TypeCodeRouterEnum;
import com.rallavex.bigmeta.service.strategy.typeprocess.TypeProcessContainer;
import com.rallavex.bigmeta.service.utils.TypeProcessUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 数据库Schema
 *
 */
@Service
public class EntityDatabaseSchemaServiceImpl extends ServiceImpl<EntityDatabaseSchemaMapper, EntityDatabaseSchemaDO>
    implements EntityDatabaseSchemaService {


  /**
   * Source of versioned schema content; consulted only when a request carries a version.
   */
  @Resource
  MetaVersionHandle metaVersionHandle;

  /**
   * Tenant id and guid are required. Without a version, it returns the current row matched by guid
   * hash, or null when none matches. With a version, it loads the row through selectIgnoreDelete
   * and returns null only if that row is missing. If the version service has no content for that
   * version, the row is returned as loaded rather than null. Otherwise TypeProcessContainer writes
   * the versioned content onto it under the DatabaseSchema type.
   */
  @Override
  public EntityDatabaseSchemaDO selectEntityDatabaseSchema(EntityDatabaseSchemaRequest entityDatabaseSchemaRequest) {
    if (entityDatabaseSchemaRequest.getTenantId() == null || StringUtils.isBlank(entityDatabaseSchemaRequest.getGuid())) {
      throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId or guid is null");
    }

    if (entityDatabaseSchemaRequest.getVersion() == null) {
      LambdaQueryWrapper<EntityDatabaseSchemaDO> wrapper = Wrappers.lambdaQuery();
      wrapper.eq(BaseGraphDO::getTenantId, entityDatabaseSchemaRequest.getTenantId());
      wrapper.eq(BaseRelationVertexDO::getGuidHash, TypeProcessUtil.buildGuidHash(entityDatabaseSchemaRequest.getGuid()));
      return this.getOne(wrapper);
    }
    EntityDatabaseSchemaDO entityDatabaseSchemaDO = baseMapper.selectIgnoreDelete(entityDatabaseSchemaRequest.getTenantId(),
        TypeProcessUtil.buildGuidHash(entityDatabaseSchemaRequest.getGuid()));
    if (entityDatabaseSchemaDO == null) {
      return null;
    }
    MetaVersionModel metaVersionModel = metaVersionHandle.requestSpecifyVersionContent(entityDatabaseSchemaRequest.getTenantId(),
        entityDatabaseSchemaRequest.getGuid(), entityDatabaseSchemaRequest.getVersion());
    if (metaVersionModel == null || StringUtils.isBlank(metaVersionModel.getContent())) {
      return entityDatabaseSchemaDO;
    }
    TypeProcessContainer.assignVersionContentToDO(TypeCodeRouterEnum.DatabaseSchema, entityDatabaseSchemaDO,
        entityDatabaseSchemaRequest.getVersion(), metaVersionModel.getContent());
    return entityDatabaseSchemaDO;
  }

  /**
   * Filters on the raw databaseGuid column, not a hash, and sets no ordering, so row order is
   * whatever the database returns.
   */
  @Override
  public List<EntityDatabaseSchemaDO> selectEntityDatabaseSchemaByDatabaseGuid(EntityDatabaseSchemaRequest entityDatabaseSchemaRequest) {
    if (entityDatabaseSchemaRequest.getTenantId() == null || StringUtils.isBlank(entityDatabaseSchemaRequest.getDatabaseGuid())) {
      throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null or databaseGuid is empty");
    }

    LambdaQueryWrapper<EntityDatabaseSchemaDO> wrapper = Wrappers.lambdaQuery();
    wrapper.eq(BaseGraphDO::getTenantId, entityDatabaseSchemaRequest.getTenantId());
    wrapper.eq(EntityDatabaseSchemaDO::getDatabaseGuid, entityDatabaseSchemaRequest.getDatabaseGuid());
    return this.list(wrapper);
  }

  /**
   * Keyset paging within one tenant: up to pageSize rows with id above idStart, in ascending
   * order. Pass the largest id returned as the next idStart; pageSize is written into the limit
   * clause as text.
   */
  @Override
  public List<EntityDatabaseSchemaDO> selectByIdStart(Long tenantId, Long idStart, Integer pageSize) {
    LambdaQueryWrapper<EntityDatabaseSchemaDO> wrapper = Wrappers.lambdaQuery();
    wrapper.eq(BaseGraphDO::getTenantId, tenantId);
    wrapper.gt(BaseGraphDO::getId, idStart);
    wrapper.orderByAsc(BaseGraphDO::getId);
    wrapper.last("limit " + pageSize);
    return this.list(wrapper);
  }

}
