/*
 * Carries a data source's GUID and name with Lombok-generated accessors.
 */
package com.rallavex.bigmeta.controller.web.source.vo;

import lombok.Data;

@Data
public class DatasourceVO {
    private String  databaseSourceGuid;
    private String  databaseSourceName;
}
