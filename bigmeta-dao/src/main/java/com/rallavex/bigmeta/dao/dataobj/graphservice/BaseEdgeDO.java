/*
 * Edge object that keeps the inherited src, dst and label in step with its own guid and type-code
 * fields. Setters write both copies, while getters read back through the inherited accessors.
 */
package com.rallavex.bigmeta.dao.dataobj.graphservice;

import cn.hutool.core.util.StrUtil;

import com.rallavex.aleph.core.annotation.PropertyIgnore;
import com.rallavex.aleph.core.nebula.mapper.NModel;
import com.fasterxml.jackson.databind.node.ObjectNode;

import lombok.Data;

import java.io.Serializable;

/**
 * 边表的基础数据对象
 */
@Data
public class BaseEdgeDO extends NModel.E<Serializable, String, String> {
    private static final long serialVersionUID = 1L;
    @PropertyIgnore
    private String srcGuid;
    @PropertyIgnore
    private String dstGuid;
    @PropertyIgnore
    private ObjectNode json;
    @PropertyIgnore
    private String typeCode;

    public BaseEdgeDO() {
    }

    /**
     * Also writes the inherited src, because getSrcGuid returns src() and not the srcGuid field.
     */
    public void setSrcGuid(final String srcGuid) {
        src = srcGuid;
        this.srcGuid = srcGuid;
    }

    public void setDstGuid(final String dstGuid) {
        dst = dstGuid;
        this.dstGuid = dstGuid;
    }

    public String getSrcGuid() {
        return src();
    }

    public String getDstGuid() {
        return dst();
    }

    /**
     * Computes the type code from label on every call, so "data_table" becomes "dataTable" and
     * then "DataTable".
     */
    public String typeCode() {
        return StrUtil.upperFirst(StrUtil.toCamelCase(label));
    }

    @Override
    public BaseEdgeDO setLabel(String label) {
        // Caches the same conversion in the typeCode field so that it matches typeCode().
        super.setLabel(label);
        typeCode = StrUtil.upperFirst(StrUtil.toCamelCase(label));
        return this;
    }
}
