/*
 * Maps a generic entity record to a task model by copying guid, tenant, timestamps and version
 * directly, not through BaseAtlasConvert. It then reads name, platform and task id from the JSON
 * payload, using the keys in TaskConstants. toDTO copies the model into a DTO, and toDTOMap
 * applies that to each entry.
 */
package com.rallavex.bigmeta.atlas.convert;

import com.rallavex.bigmeta.atlas.constants.TaskConstants;
import com.rallavex.bigmeta.atlas.dto.TaskAtlasDTO;
import com.rallavex.bigmeta.atlas.model.TaskAtlasModel;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public class TaskAtlasConvert {

  public static TaskAtlasModel fromDO(EntityDefaultDO entityDefaultDO) {
    if (null == entityDefaultDO) {
      return null;
    }
    TaskAtlasModel taskAtlasModel = new TaskAtlasModel();
    // Unlike the process and SQL converters, this one does not copy the entity id.
    taskAtlasModel.setGuid(entityDefaultDO.getGuid());
    taskAtlasModel.setTenantId(entityDefaultDO.getTenantId());
    taskAtlasModel.setSrcSysUpdateTime(entityDefaultDO.getSrcSysUpdateTime());
    taskAtlasModel.setCollectStartTime(entityDefaultDO.getCollectStartTime());
    taskAtlasModel.setVersion(entityDefaultDO.getVersion());

    JsonNode json = entityDefaultDO.getJson();
    if (null != json) {
      if(json.has(TaskConstants.JSON_KEY_4_NAME)){
        taskAtlasModel.setName(json.get(TaskConstants.JSON_KEY_4_NAME).asText());
      }
      if(json.has(TaskConstants.JSON_KEY_4_PLATFORM)){
        taskAtlasModel.setPlatform(json.get(TaskConstants.JSON_KEY_4_PLATFORM).asText());
      }
      // The payload's id key fills taskId, and asText renders a numeric id as text; for example,
      // 42 becomes the string 42.
      if(json.has(TaskConstants.JSON_KEY_4_TASK_ID)){
        taskAtlasModel.setTaskId(json.get(TaskConstants.JSON_KEY_4_TASK_ID).asText());
      }
    }

    return taskAtlasModel;

  }

  public static TaskAtlasDTO toDTO(TaskAtlasModel taskAtlasModel) {
    if (null == taskAtlasModel) {
      return null;
    }
    // Content, virtual, description and principals are copied as well, although fromDO never sets
    // them, so they carry whatever the model otherwise holds.
    TaskAtlasDTO taskAtlasDTO = new TaskAtlasDTO();
    taskAtlasDTO.setTaskId(taskAtlasModel.getTaskId());
    taskAtlasDTO.setContent(taskAtlasModel.getContent());
    taskAtlasDTO.setVirtual(taskAtlasModel.isVirtual());
    taskAtlasDTO.setDescription(taskAtlasModel.getDescription());
    taskAtlasDTO.setPrincipals(taskAtlasModel.getPrincipals());
    taskAtlasDTO.setName(taskAtlasModel.getName());
    taskAtlasDTO.setGuid(taskAtlasModel.getGuid());
    taskAtlasDTO.setPlatform(taskAtlasModel.getPlatform());
    taskAtlasDTO.setVersion(taskAtlasModel.getVersion());
    taskAtlasDTO.setTenantId(taskAtlasModel.getTenantId());
    taskAtlasDTO.setCollectStartTime(taskAtlasModel.getCollectStartTime());
    taskAtlasDTO.setSrcSysUpdateTime(taskAtlasModel.getSrcSysUpdateTime());
    return taskAtlasDTO;
  }

  /**
   * A null model value maps to a null DTO under the same key.
   */
  public static Map<String, TaskAtlasDTO> toDTOMap(Map<String, TaskAtlasModel> map) {
    return new MapConvert<String, TaskAtlasModel, TaskAtlasDTO>()
        .convert(map, TaskAtlasConvert::toDTO);
  }
}
