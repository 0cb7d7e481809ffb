package com.rallavex.bigmeta.graphservice.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 数据库顶点模型: the structured fields of a database (bigmeta_entity_database); a database is
 * top-level and belongs to no other vertex.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DatabaseVertexModel extends BaseVertexModel {

    private String name;

    private String displayName;

    private String description;

    private String datasourceType;

    private String datasourceGuid;
}
