package com.rallavex.bigmeta.biz.model.datasource;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * HiveServer2 connection, reached at jdbc:hive2://host:port. Equality includes the inherited
 * DatasourceConnection fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class HiveConnection extends DatasourceConnection {

    private String host;

    private Integer port;

    private String username;

    private String password;
}
