/*
 * Serializable entity payload: type code, level, completeness flags for itself and its children,
 * operation type as a string, and JSON data; Lombok adds no-arg and all-args constructors.
 */
package com.rallavex.bigmeta.graphservice.model;

import com.fasterxml.jackson.databind.node.ObjectNode;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class EntityDataModel implements Serializable {

    private String typeCode;

    //实体层级
    private Integer erType;

    //当前数据是否完整
    private Boolean isCompleteData;

    //子节点数据是否完整
    private Boolean isChildrenCompleteData;

    //当前数据的操作类型
    private String operateType;

    private ObjectNode data;

}
