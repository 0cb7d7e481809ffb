/*
 * Serializable holder of a tenant id, one guid, a list of table guids and a version, with
 * Lombok-generated accessors.
 */
package com.rallavex.bigmeta.controller.api.request;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ColumnRequest implements Serializable {
    private static final long serialVersionUID = -423414392124694715L;

    private Long tenantId;
    private String guid;
    private List<String> tableGuidList;
    private Long version;
}
