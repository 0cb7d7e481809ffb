/*
 * Copies the five shared fields (collect start time, source update time, guid, tenant id, version)
 * from an entity record onto a model in place. The process and SQL converters call it before
 * setting their own fields.
 */
package com.rallavex.bigmeta.atlas.convert;

import com.rallavex.bigmeta.atlas.model.BaseAtlasModel;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;

public class BaseAtlasConvert {

  public static void fromDO(BaseAtlasModel baseAtlasModel, EntityDefaultDO entityDefaultDO) {
    baseAtlasModel.setCollectStartTime(entityDefaultDO.getCollectStartTime());
    baseAtlasModel.setSrcSysUpdateTime(entityDefaultDO.getSrcSysUpdateTime());
    baseAtlasModel.setGuid(entityDefaultDO.getGuid());
    baseAtlasModel.setTenantId(entityDefaultDO.getTenantId());
    baseAtlasModel.setVersion(entityDefaultDO.getVersion());
  }

}
