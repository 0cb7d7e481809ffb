/*
 * Holds a record tying a type code and integer ER type to a data source, table and task, with its
 * mapping config kept as a string.
 */
package com.rallavex.bigmeta.biz.model.source;

import com.rallavex.bigmeta.biz.model.BaseModel;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hashCode also cover the BaseModel fields.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class MetatypeMapping extends BaseModel {

    private String typeCode;

    private Integer erType;

    private String dataSourceType;

    private String dataSourceGuid;

    private String tableGuid;

    private String mappingConfig;

    private Long taskId;
}
