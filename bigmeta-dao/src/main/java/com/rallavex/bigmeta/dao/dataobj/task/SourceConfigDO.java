/*
 * Lombok bean pairing a type string with a free-form config map.
 */
package com.rallavex.bigmeta.dao.dataobj.task;

import lombok.Data;

import java.util.Map;

@Data
public class SourceConfigDO {
    private String type;
    private Map<String, Object> serviceSourceConfig;
}
