/*
 * Lombok generates accessors, equals and hashCode for a vertex holding neighbour guid lists, leaf
 * flags and open properties.
 */
package com.rallavex.bigmeta.mining.model;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Description: 底层血缘结点基础model
 */

@Data
public class BaseVertex implements Serializable{
    private String guid;
    private Long tenantId;
    private String tableGuid;
    private List<String> upstreamList;
    private List<String> downstreamList;
    private Long version;
    private String sourceGuid;
    private String parentGuid;
    private String childGuid;
    /**
     * Lombok names these accessors isUpLeafNode() and setUpLeafNode(); the flags default to false.
     */
    private boolean isUpLeafNode;
    private boolean isDownLeafNode;

    private Map<String,Object> properties;
}
