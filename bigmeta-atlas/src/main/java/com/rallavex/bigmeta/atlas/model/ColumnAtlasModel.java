package com.rallavex.bigmeta.atlas.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A column as the atlas read model sees it, copied by name from its stored row.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ColumnAtlasModel extends BaseAtlasModel {

    private String name;

    private String displayName;

    private String description;

    private String dataType;

    private Integer dataLength;

    private Integer precision;

    private Integer scale;

    private Integer position;

    private Boolean isPartition;

    private String tableGuid;
}
