/*
 * Declares a MapStruct mapping from a column vertex response to BaseVertex, lifting version and
 * tableGuid out of the response data. An AfterMapping hook then records the upstream and
 * downstream guid lists, marks a side as a leaf when its list is empty, and flattens the column
 * model and its JSON extension into one property map.
 */
package com.rallavex.bigmeta.mining.propagation.converter;

import com.rallavex.bigmeta.graphservice.model.ColumnVertexModel;
import com.rallavex.bigmeta.mining.model.BaseVertex;
import com.rallavex.bigmeta.service.res.VertexResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;

@Mapper(componentModel = "spring")
public interface VertexEntityConverter {

    /**
     * Interface fields are implicitly public static final, so this single mapper is shared by
     * every call to the hook.
     */
    ObjectMapper  OBJECT_MAPPER = new ObjectMapper();

    @Mappings({
            @Mapping(target = "version", source = "data.version"),
            @Mapping(target = "tableGuid", source = "data.tableGuid")
    })
    BaseVertex lineageResponse2ColumnEntity(VertexResponse<ColumnVertexModel> lineageResponse);

    List<BaseVertex> lineageResponseList2ColumnEntityList(List<VertexResponse<ColumnVertexModel>> lineageResponseList);

    @AfterMapping
    default void addResponseData2Entity(@MappingTarget BaseVertex baseVertex,
                                        VertexResponse<ColumnVertexModel> response) {
        ColumnVertexModel columnVertexModel = response.getData();
        // Without data the hook stops here, leaving the lists, leaf flags and properties unset.
        if(null == columnVertexModel) {
            return;
        }

        List<String> upstreamGuidList = response.getUpstreamGuidList();
        // A null list and an empty list both count as having no neighbours, so the vertex is
        // flagged as an upstream leaf instead.
        if (CollectionUtils.isNotEmpty(upstreamGuidList)) {
            baseVertex.setUpstreamList(upstreamGuidList);
        } else {
            baseVertex.setUpLeafNode(true);
        }
        List<String> downstreamGuidList = response.getDownstreamGuidList();
        if (CollectionUtils.isNotEmpty(downstreamGuidList)) {
            baseVertex.setDownstreamList(downstreamGuidList);
        } else {
            baseVertex.setDownLeafNode(true);
        }

        // 展平map存储
        // column对象中原始的属性
        TypeReference<Map<String, Object>> typeReference = new TypeReference<Map<String, Object>>() {
        };
        Map<String, Object> properties = OBJECT_MAPPER.convertValue(columnVertexModel, typeReference);

        // 把json扩展属性也加上
        ObjectNode extendJson = columnVertexModel.getJson();
        if(null != extendJson) {
            Map<String, Object> extProps = OBJECT_MAPPER.convertValue(extendJson, typeReference);
            // putAll lets an extension key overwrite a model property with the same name; if both
            // have "comment", the extension's value is kept.
            properties.putAll(extProps);
        }
        baseVertex.setProperties(properties);
    }
}
