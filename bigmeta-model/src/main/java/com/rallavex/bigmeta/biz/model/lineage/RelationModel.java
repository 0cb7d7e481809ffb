/*
 * Carries one lineage edge as four strings (source, destination, connection type and lineage
 * type), with Lombok generating accessors, equals, hashCode and toString.
 */
package com.rallavex.bigmeta.biz.model.lineage;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class RelationModel {

    /**
     * 源
     */
    private String src;

    /**
     * 目标
     */
    private String dst;

    /**
     * 连接类型
     */
    private String edgeType;

    /**
     * 血缘类型
     */
    private String relationType;

    /**
     * The builder goes through this constructor, and any field left unset stays null.
     */
    @lombok.Builder
    public RelationModel(String src, String dst, String edgeType, String relationType) {
        this.src = src;
        this.dst = dst;
        this.edgeType = edgeType;
        this.relationType = relationType;
    }
}
