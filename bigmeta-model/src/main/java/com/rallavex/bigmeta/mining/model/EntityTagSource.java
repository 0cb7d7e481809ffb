/*
 * Data holder describing the source of an entity's tags; Lombok generates accessors, equals,
 * hashCode and toString from all of its fields.
 */
package com.rallavex.bigmeta.mining.model;

import com.rallavex.bigmeta.mining.enums.PropagateDirection;
import com.rallavex.bigmeta.mining.enums.TagType;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.Map;
import java.util.Set;

/**
 * 实体的标签来源
 */
@Data
@EqualsAndHashCode
@ToString
public class EntityTagSource {

    private String entityGuid;
    private String typeCode;
    private PropagateDirection direction;
    private TagType tagType;
    private Long metaVersion;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean isRevised;
    private Long tenantId;
    private Set<String> classifyList;
    private Map<String, String> classifyTireMap;



}
