/*
 * Maps a generic entity record to a process model by copying the shared base fields and the id,
 * then reading sql, functions and expression from its JSON payload. toDTO copies the model field
 * by field into a DTO, and toDTOMap applies that to each map entry.
 */
package com.rallavex.bigmeta.atlas.convert;

import com.rallavex.bigmeta.atlas.dto.ProcessAtlasDTO;
import com.rallavex.bigmeta.atlas.model.ProcessAtlasModel;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

public class ProcessAtlasConvert {

  public static ProcessAtlasModel fromDO(EntityDefaultDO entityDefaultDO) {
    if (null == entityDefaultDO) {
      return null;
    }
    ProcessAtlasModel processAtlasModel = new ProcessAtlasModel();
    BaseAtlasConvert.fromDO(processAtlasModel, entityDefaultDO);
    processAtlasModel.setId(entityDefaultDO.getId());
    // Without a JSON payload, the model keeps only the base fields and the id.
    if (null == entityDefaultDO.getJson()) {
      return processAtlasModel;
    }
    ObjectNode objectNode = entityDefaultDO.getJson();

    // Each key is read only if it is present. asText renders a number or boolean as its text, and
    // a JSON null value becomes the string null.
    if(objectNode.has("sql")){
      processAtlasModel.setSql(objectNode.get("sql").asText());
    }
    if(objectNode.has("functions")){
      processAtlasModel.setFunctions(objectNode.get("functions").asText());
    }
    if(objectNode.has("expression")){
      processAtlasModel.setExpression(objectNode.get("expression").asText());
    }
    return processAtlasModel;
  }

  /**
   * Expects a non-null model, so every value passed through toDTOMap must be non-null.
   */
  public static ProcessAtlasDTO toDTO(ProcessAtlasModel processAtlasModel) {
    ProcessAtlasDTO processAtlasDTO = new ProcessAtlasDTO();
    processAtlasDTO.setExpression(processAtlasModel.getExpression());
    processAtlasDTO.setFunctions(processAtlasModel.getFunctions());
    processAtlasDTO.setGuid(processAtlasModel.getGuid());
    processAtlasDTO.setSql(processAtlasModel.getSql());
    processAtlasDTO.setVersion(processAtlasModel.getVersion());
    processAtlasDTO.setTenantId(processAtlasModel.getTenantId());
    processAtlasDTO.setCollectStartTime(processAtlasModel.getCollectStartTime());
    processAtlasDTO.setSrcSysUpdateTime(processAtlasModel.getSrcSysUpdateTime());
    processAtlasDTO.setId(processAtlasModel.getId());
    return processAtlasDTO;
  }

  public static Map<String, ProcessAtlasDTO> toDTOMap(Map<String, ProcessAtlasModel> map) {
    return new MapConvert<String, ProcessAtlasModel, ProcessAtlasDTO>()
        .convert(map, ProcessAtlasConvert::toDTO);
  }
}
