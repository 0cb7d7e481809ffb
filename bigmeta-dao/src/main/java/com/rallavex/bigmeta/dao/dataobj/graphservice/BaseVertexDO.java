/*
 * Graph vertex object whose guid and typeCode are mirrored into the inherited id and label. Its
 * getters read back from those inherited values.
 */
package com.rallavex.bigmeta.dao.dataobj.graphservice;

import cn.hutool.core.util.StrUtil;

import com.rallavex.aleph.core.annotation.PropertyIgnore;
import com.rallavex.aleph.core.mapper.Model;
import com.fasterxml.jackson.databind.node.ObjectNode;

import lombok.Data;

/**
 * 基础顶点表
 */
@Data
public class BaseVertexDO extends Model.V<String> {
    private static final long serialVersionUID = 1L;

    @PropertyIgnore
    private Long tenantId;

    @PropertyIgnore
    private String guid;

    @PropertyIgnore
    private Long srcSysUpdateTime;

    @PropertyIgnore
    private Long collectStartTime;

    @PropertyIgnore
    private ObjectNode json;

    @PropertyIgnore
    private String typeCode;

    public BaseVertexDO() {
    }

    public void setGuid(final String guid) {
        this.id = guid;
        this.guid = guid;
    }

    public String getGuid() {
        return this.id();
    }

    public void setTypeCode(final String typeCode) {
        this.typeCode = typeCode;
        // Stores the label in underscore form, so "DataTable" becomes "data_table".
        this.label = StrUtil.toUnderlineCase(typeCode);
    }

    public String getTypeCode() {
        // Rebuilds the type code from label and ignores the typeCode field, so "data_table"
        // returns "DataTable".
        return StrUtil.upperFirst(StrUtil.toCamelCase(this.label));
    }
}
