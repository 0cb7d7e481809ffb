/*
 * Converts table records to models by copying eleven fields by hand, and models to DTOs through
 * Spring's BeanUtils, which matches properties by name. The map variants run both through
 * MapConvert.
 */
package com.rallavex.bigmeta.atlas.convert;

import com.rallavex.bigmeta.atlas.dto.TableAtlasDTO;
import com.rallavex.bigmeta.atlas.model.TableAtlasModel;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;

import java.util.Map;

import org.springframework.beans.BeanUtils;

public class TableAtlasConvert {

  /**
   * Only the listed fields reach the model, so a field added to the record also needs a setter
   * call here. Null input gives null.
   */
  public static TableAtlasModel fromDO(EntityTableDO entityTableDO) {
    if (null == entityTableDO) {
      return null;
    }
    TableAtlasModel tableAtlasModel = new TableAtlasModel();
    tableAtlasModel.setName(entityTableDO.getName());
    tableAtlasModel.setGuid(entityTableDO.getGuid());
    tableAtlasModel.setTenantId(entityTableDO.getTenantId());
    tableAtlasModel.setType(entityTableDO.getType());
    tableAtlasModel.setDescription(entityTableDO.getDescription());
    tableAtlasModel.setDisplayName(entityTableDO.getDisplayName());
    tableAtlasModel.setCollectStartTime(entityTableDO.getCollectStartTime());
    tableAtlasModel.setSrcSysUpdateTime(entityTableDO.getSrcSysUpdateTime());
    tableAtlasModel.setVersion(entityTableDO.getVersion());
    tableAtlasModel.setDatabaseSchemaGuid(entityTableDO.getDatabaseSchemaGuid());
    tableAtlasModel.setDatabaseGuid(entityTableDO.getDatabaseGuid());

    return tableAtlasModel;
  }

  /**
   * BeanUtils copies each model property that has a writable DTO property of the same name and a
   * compatible type; any other DTO property is left as the new DTO holds it.
   */
  public static TableAtlasDTO toDTO(TableAtlasModel tableAtlasModel) {
    if (null == tableAtlasModel) {
      return null;
    }
    TableAtlasDTO tableAtlasDTO = new TableAtlasDTO();
    BeanUtils.copyProperties(tableAtlasModel, tableAtlasDTO);
    return tableAtlasDTO;
  }

  /**
   * A null record value becomes a null model under the same key.
   */
  public static Map<String, TableAtlasModel> fromDOMap(Map<String, EntityTableDO> map) {
    return new MapConvert<String, EntityTableDO, TableAtlasModel>()
        .convert(map, TableAtlasConvert::fromDO);
  }

  public static Map<String, TableAtlasDTO> toDTOMap(Map<String, TableAtlasModel> map) {
    return new MapConvert<String, TableAtlasModel, TableAtlasDTO>()
        .convert(map, TableAtlasConvert::toDTO);
  }
}
