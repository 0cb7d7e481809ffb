/*
 * Turns stored graph results into relation models, and reads lookup maps and relation records back
 * out of them. fromDO folds a list of entries into one model of source-to-target links plus
 * per-target properties. toDTO and toScopeAndRelationDTO read that model's links, and the latter
 * also builds a scopes list per target. The four-argument toDTO joins two models on shared keys.
 * All methods are static and hold no state.
 */
package com.rallavex.bigmeta.atlas.convert;

import cn.hutool.core.lang.TypeReference;

import com.alibaba.fastjson.JSON;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.bigmeta.atlas.dto.AtlasRelationInfoDTO;
import com.rallavex.bigmeta.atlas.dto.AtlasScopesDTO;
import com.rallavex.bigmeta.atlas.model.AtlasRelationModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class AtlasRelationConvert {

  /**
   * Entries with a blank source or target are skipped, and a valid link is kept even when it has
   * no properties. A null or empty list gives an empty model, not null.
   */
  public static AtlasRelationModel fromDO(List<Model.E<Object, String, String>> edgeList) {
    AtlasRelationModel atlasRelationModel = new AtlasRelationModel();
    if (CollectionUtils.isEmpty(edgeList)) {
      return atlasRelationModel;
    }
    for (Model.E<Object, String, String> edge : edgeList) {
      if (StringUtils.isBlank(edge.src()) || StringUtils.isBlank(edge.dst())) {
        continue;
      }
      atlasRelationModel.addRelation(edge.src(), edge.dst());
      if (MapUtils.isEmpty(edge.props())) {
        continue;
      }
      Map<String, Object> props = edge.props();
      atlasRelationModel.addDstProps(edge.dst(), props);
    }
    return atlasRelationModel;
  }

  public static Map<String, Set<String>> toDTO(AtlasRelationModel atlasRelationModel) {
    if (null == atlasRelationModel || atlasRelationModel.isEmpty()) {
      return Collections.emptyMap();
    }
    return atlasRelationModel.relations();
  }

  public static AtlasScopesDTO toScopeAndRelationDTO(AtlasRelationModel atlasRelationModel) {

    if (null == atlasRelationModel || atlasRelationModel.relations().isEmpty()) {
      return new AtlasScopesDTO();
    }
    Map<String, Set<String>> sqlToRelations = atlasRelationModel.relations();

    Map<String, List<String>> dstToScopes = new HashMap<>();
    // Only targets whose props carry a scopes value enter dstToScopes. That value must be a String
    // holding a JSON array; for example, the text ["a","b"] becomes the list a, b.
    for (Map.Entry<String, Set<String>> entry : sqlToRelations.entrySet()) {
      entry.getValue().forEach(dstId -> {
        Object rawScopes = atlasRelationModel.getProps(dstId).get("scopes");
        List<String> scopes = null;
        if (Objects.nonNull(rawScopes)) {
          scopes = JSON.parseObject((String) rawScopes, new TypeReference<ArrayList<String>>() {
          });
          dstToScopes.put(dstId, scopes);
        }
      });
    }

    return AtlasScopesDTO.builder()
        .sqlToRelations(sqlToRelations)
        .dstToScopes(dstToScopes)
        .build();

  }

  /**
   * For each key with non-empty target sets in both models, adds one record per source-target pair
   * into the caller's set. For example, key k with {s1,s2} on the source side and {d1} on the
   * target side adds (s1,d1) and (s2,d1) with the given type.
   */
  public static void toDTO(Set<AtlasRelationInfoDTO> result, Set<String> keySet,
      AtlasRelationModel srcModel, AtlasRelationModel dstModel, String relationType) {
    for (String key : keySet) {
      Set<String> srcSet = srcModel.getTargetGuids(key);
      if (CollectionUtils.isEmpty(srcSet)) {
        continue;
      }
      Set<String> dstSet = dstModel.getTargetGuids(key);
      if (CollectionUtils.isEmpty(dstSet)) {
        continue;
      }
      for (String src : srcSet) {
        for (String dst : dstSet) {
          result.add(new AtlasRelationInfoDTO(src, dst, relationType));
        }
      }
    }
  }
}
