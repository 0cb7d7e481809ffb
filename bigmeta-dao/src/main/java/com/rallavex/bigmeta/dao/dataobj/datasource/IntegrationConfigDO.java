/*
 * Plain Lombok data holder with Boolean switches for schema, sample and lineage, plus free-form
 * lineage and source settings maps.
 */
package com.rallavex.bigmeta.dao.dataobj.datasource;

import lombok.Data;

import java.util.Map;

@Data
public class IntegrationConfigDO {

    private Boolean schemaEnable;

    private Boolean sampleEnable;

    private Boolean lineageEnable;

    private Map<String, Object> lineageConfig;

    private Map<String, Object> sourceConfig;
}
