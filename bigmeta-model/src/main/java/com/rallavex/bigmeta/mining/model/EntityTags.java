/*
 * Holds one tag record on an entity: its type, classification and tier codes, the propagation
 * direction with source, parent and child entity guids, plus tag time, metadata version, revision
 * flag and tenant. Lombok's @Data generates accessors, equals, hashCode and toString over all
 * fields.
 */
package com.rallavex.bigmeta.mining.model;

import com.rallavex.bigmeta.mining.enums.PropagateDirection;
import com.rallavex.bigmeta.mining.enums.TagType;
import lombok.Data;

import java.time.LocalDateTime;

@Data
public class EntityTags {

    /**
     * No generation strategy is declared here.
     */
    private Long id;
    /**
     * 实体guid
     */
    private String entityGuid;
    private String typeCode;
    private String classificationCode;
    private String tierCode;
    /**
     * 标签传播方向
     */
    private PropagateDirection direction;
    /**
     * 标签源头实体guid
     */
    private String sourceGuid;
    /**
     * 标签源头类型
     */
    private TagType sourceTagType;
    /**
     * 父实体guid
     */
    private String parentGuid;
    /**
     * 子实体guid
     */
    private String childGuid;
    /**
     * 本次标签类型
     */
    private TagType tagType;
    /**
     * 标签时间
     */
    private LocalDateTime tagTime;
    /**
     * 元数据的版本号
     */
    private Long metaVersion;
    /**
     * 是否修订
     */
    private Boolean isRevised;
    /**
     * 租户id
     */
    private Long tenantId;
}
