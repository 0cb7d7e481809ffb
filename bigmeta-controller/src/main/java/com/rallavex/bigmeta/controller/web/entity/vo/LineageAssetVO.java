package com.rallavex.bigmeta.controller.web.entity.vo;

import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.enums.RelationTypeEnum;

import lombok.Data;

/**
 * A table or column in the lineage of an asset, with the direction and relation it is reached by.
 */
@Data
public class LineageAssetVO {

    private String guid;

    private String name;

    private String displayName;

    private String description;

    private String type;

    private String typeCode;

    private String tableGuid;

    private String dataType;

    private String datasourceType;

    private String assetPath;

    private DirectionEnum direction;

    private RelationTypeEnum relation;
}
