/*
 * Maps a generic entity record to a SQL model: the base fields and entity id come first, then
 * content, SQL id, type, dialect and two guid lists from the JSON payload. toDTO copies every
 * model field into a DTO, and toDTOMap applies it to each entry. getDataFromJsonNode turns the
 * JSON arrays into string lists.
 */
package com.rallavex.bigmeta.atlas.convert;

import com.rallavex.bigmeta.atlas.dto.SqlAtlasDTO;
import com.rallavex.bigmeta.atlas.model.SqlAtlasModel;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SqlAtlasConvert {

  public static SqlAtlasModel fromDO(EntityDefaultDO entityDefaultDO) {
    if (null == entityDefaultDO) {
      return null;
    }
    SqlAtlasModel sqlAtlasModel = new SqlAtlasModel();
    BaseAtlasConvert.fromDO(sqlAtlasModel, entityDefaultDO);
    sqlAtlasModel.setId(entityDefaultDO.getId());
    // A record without JSON yields a model that holds only the base fields and the entity id.
    if (null == entityDefaultDO.getJson()) {
      return sqlAtlasModel;
    }
    ObjectNode objectNode = entityDefaultDO.getJson();

    if(objectNode.has("content")){
      sqlAtlasModel.setContent(objectNode.get("content").asText());
    }
    // The payload's own id key fills sqlId and is kept apart from the entity id set above.
    if(objectNode.has("id")){
      sqlAtlasModel.setSqlId(objectNode.get("id").asText());
    }
    if(objectNode.has("sqlType")){
      sqlAtlasModel.setSqlType(objectNode.get("sqlType").asText());
    }
    if(objectNode.has("dialect")){
      sqlAtlasModel.setDialect(objectNode.get("dialect").asText());
    }
    // Guid lists are read through getDataFromJsonNode, so a value that is present but not an array
    // gives an empty list instead of failing.
    if(objectNode.has("processGuids")){
      sqlAtlasModel.setProcessGuids(getDataFromJsonNode(objectNode.get("processGuids")));
    }
    if(objectNode.has("inputTableGuids")){
      sqlAtlasModel.setInputTableGuids(getDataFromJsonNode(objectNode.get("inputTableGuids")));
    }
    return sqlAtlasModel;
  }

  /**
   * Expects a non-null model, so every value passed through toDTOMap must be non-null.
   */
  public static SqlAtlasDTO toDTO(SqlAtlasModel sqlAtlasModel) {
    SqlAtlasDTO sqlAtlasDTO = new SqlAtlasDTO();
    sqlAtlasDTO.setSqlType(sqlAtlasModel.getSqlType());
    sqlAtlasDTO.setGuid(sqlAtlasModel.getGuid());
    sqlAtlasDTO.setSqlId(sqlAtlasModel.getSqlId());
    sqlAtlasDTO.setDialect(sqlAtlasModel.getDialect());
    sqlAtlasDTO.setProcessGuids(sqlAtlasModel.getProcessGuids());
    sqlAtlasDTO.setInputTableGuids(sqlAtlasModel.getInputTableGuids());
    sqlAtlasDTO.setId(sqlAtlasModel.getId());
    sqlAtlasDTO.setContent(sqlAtlasModel.getContent());
    sqlAtlasDTO.setVersion(sqlAtlasModel.getVersion());
    sqlAtlasDTO.setTenantId(sqlAtlasModel.getTenantId());
    sqlAtlasDTO.setCollectStartTime(sqlAtlasModel.getCollectStartTime());
    sqlAtlasDTO.setSrcSysUpdateTime(sqlAtlasModel.getSrcSysUpdateTime());
    return sqlAtlasDTO;
  }

  /**
   * Converts each array element with asText; for example, ["g1","g2"] becomes g1, g2. A null or
   * non-array node, such as a plain string, gives an immutable empty list.
   */
  private static List<String> getDataFromJsonNode(JsonNode jsonNode) {

    if(null == jsonNode){
      return Collections.emptyList();
    }
    if(!jsonNode.isArray()){
      return Collections.emptyList();
    }
    List<String> result = Lists.newArrayList();
    for (JsonNode subJson : jsonNode) {
      result.add(subJson.asText());
    }
    return result;
  }

  public static Map<String, SqlAtlasDTO> toDTOMap(Map<String, SqlAtlasModel> map) {
    return new MapConvert<String, SqlAtlasModel, SqlAtlasDTO>()
        .convert(map, SqlAtlasConvert::toDTO);
  }
}
