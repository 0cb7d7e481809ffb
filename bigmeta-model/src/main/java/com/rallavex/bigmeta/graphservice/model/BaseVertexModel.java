/*
 * Serializable vertex record with tenant, guid, version, JSON properties, type code and two source
 * timestamps; Lombok generates the accessors.
 */
package com.rallavex.bigmeta.graphservice.model;

import com.fasterxml.jackson.databind.node.ObjectNode;
import lombok.Data;

import java.io.Serializable;

@Data
public class BaseVertexModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long tenantId;

    private String guid;

    private Long version;

    private ObjectNode json;

    private String typeCode;

    //数据源系统修改时间
    private Long srcSysUpdateTime;

    //采集开始时间
    private Long collectStartTime;

    /**
     * Always returns null in the base class, even after setBelongGuid has been called.
     */
    public String getBelongGuid() {
        return null;
    }

    // 默认不保存所属节点，由子类按需覆盖
    public void setBelongGuid(String belongGuid) {

    }
}
