package com.rallavex.bigmeta.biz.model.datasource;

import lombok.Data;

/**
 * Connection settings of a datasource; each source type extends it with its own fields. type holds
 * the DatasourceTypeEnum code, e.g. "Hive" or "Kafka".
 */
@Data
public class DatasourceConnection {

    private String type;
}
