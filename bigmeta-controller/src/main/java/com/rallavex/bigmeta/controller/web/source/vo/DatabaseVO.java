/*
 * Carries a database's GUID and name as a Lombok-built value object.
 */
package com.rallavex.bigmeta.controller.web.source.vo;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class DatabaseVO {
    private String databaseGuid;
    private String databaseName;
}
