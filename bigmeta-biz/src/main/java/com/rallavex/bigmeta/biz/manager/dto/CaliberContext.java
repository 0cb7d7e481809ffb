/*
 * Graph vertex model for a caliber with Lombok accessors; three ids map to named graph properties,
 * while express and functions stay out of the mapping.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import com.rallavex.aleph.core.annotation.Property;
import com.rallavex.aleph.core.annotation.PropertyIgnore;
import com.rallavex.aleph.core.mapper.Model;

import java.util.Set;

import lombok.Data;

@Data
public class CaliberContext extends Model.V<String> {
    @Property("caliber_guid")
    private String caliberGuid;
    @Property("sql_guid")
    private String sqlId;
    @Property("task_guid")
    private String taskId;
    @PropertyIgnore
    private String express;
    @PropertyIgnore
    private Set<String> functions;
}
