package com.rallavex.bigmeta.service.res;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 表字段血缘关系详情
 *
 */
@Data
public class VertexEdgeResponse {

    /**
     * 顶点关系列表
     */
    private List<VertexRelationResponse> vertexRelationList = Lists.newArrayList();

    /**
     * 顶点详情，key为顶点guid;
     */
    private Map<String/*guid*/, JSONObject> guidVertexDetailMap = Maps.newHashMap();

    /**
     * 边详情，key为边的key_encryption;
     */
    private Map<String/*key_encryption*/, JSONObject> keyEncryptionEdgeDetailMap = Maps.newHashMap();

}
