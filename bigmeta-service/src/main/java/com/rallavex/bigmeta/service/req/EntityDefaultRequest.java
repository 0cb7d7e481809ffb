/*
 * Generic entity query parameters: guid, type code, version and a map of named filter values;
 * equality includes BaseRequest fields.
 */
package com.rallavex.bigmeta.service.req;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EntityDefaultRequest extends BaseRequest{

    /**
     * 实体guid
     */
    private String guid;

    /**
     * typecode
     */
    private String typeCode;

    /**
     * 版本
     */
    private Long version;

    /**
     * filter_condition
     */
    private Map<String, Object> filterCondition;
}
