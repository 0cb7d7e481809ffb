package com.rallavex.bigmeta.graphservice.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 字段顶点模型: the structured fields of a column (bigmeta_entity_column); its belong guid is the
 * table guid.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ColumnVertexModel extends BaseVertexModel {

    private String name;

    private String displayName;

    private String description;

    private String dataType;

    private Integer dataLength;

    private Integer precision;

    private Integer scale;

    /** 字段在表中的位置 */
    private Integer position;

    private Boolean isPartition;

    private String tableGuid;

    @Override
    public String getBelongGuid() {
        return tableGuid;
    }

    @Override
    public void setBelongGuid(String belongGuid) {
        this.tableGuid = belongGuid;
    }
}
