package com.rallavex.bigmeta.biz.model.datasource;

import com.rallavex.bigmeta.biz.enums.DatasourceTypeEnum;
import com.rallavex.bigmeta.biz.model.BaseModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A datasource: its code, name and type, and the connection of the class that type names
 * (HiveConnection, KafkaConnection). schemaTask tells whether a schema task exists for it.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DatasourceModel extends BaseModel {

    private String guid;

    private String code;

    private String name;

    private String description;

    private DatasourceTypeEnum type;

    private DatasourceConnection connection;

    private Boolean schemaTask;
}
