/*
 * Plain data holder for the result of identifying an entity's tags; Lombok @Data generates its
 * accessors, equals, hashCode and toString.
 */
package com.rallavex.bigmeta.mining.model;

import com.rallavex.bigmeta.mining.enums.TagType;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class EntityIdentifyResult {

    private String guid;
    /**
     * Boxed Long, so an unset version stays null.
     */
    private Long metaVersion;
    private TagType tagType;
    private String typeCode;
    private Long tenantId;
    // Key: 分类编码，树形列表
    private Map<String, List<String>> classificationTiresMap;
}
