/*
 * Converts column records to models, and models to DTOs, through Spring's BeanUtils, which copies
 * each property that has the same name and a compatible type, so a field renamed on one side is
 * silently not copied. The map variants run these through MapConvert.
 */
package com.rallavex.bigmeta.atlas.convert;

import com.rallavex.bigmeta.atlas.dto.ColumnAtlasDTO;
import com.rallavex.bigmeta.atlas.model.ColumnAtlasModel;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;

import java.util.Map;

import org.springframework.beans.BeanUtils;

public class ColumnAtlasConvert {

  /**
   * Null in gives null out, and the map variants keep that null as the value under the same key.
   */
  public static ColumnAtlasModel fromDO(EntityColumnDO entityColumnDO) {
    if (null == entityColumnDO) {
      return null;
    }
    ColumnAtlasModel columnAtlasModel = new ColumnAtlasModel();
    BeanUtils.copyProperties(entityColumnDO, columnAtlasModel);
    return columnAtlasModel;
  }

  public static ColumnAtlasDTO toDTO(ColumnAtlasModel model) {
    if (null == model) {
      return null;
    }
    ColumnAtlasDTO columnAtlasDTO = new ColumnAtlasDTO();
    BeanUtils.copyProperties(model, columnAtlasDTO);
    return columnAtlasDTO;
  }

  public static Map<String, ColumnAtlasModel> fromDOMap(Map<String, EntityColumnDO> map) {
    return new MapConvert<String, EntityColumnDO, ColumnAtlasModel>()
        .convert(map, ColumnAtlasConvert::fromDO);
  }

  public static Map<String, ColumnAtlasDTO> toDTOMap(Map<String, ColumnAtlasModel> map) {
    return new MapConvert<String, ColumnAtlasModel, ColumnAtlasDTO>()
        .convert(map, ColumnAtlasConvert::toDTO);
  }
}
