package com.rallavex.bigmeta.service.res;

import lombok.Data;

/**
 * 顶点关系实体
 *
 */
@Data
public class VertexRelationResponse {

    /**
     * 出顶点guid
     */
    private String srcGuid;

    /**
     * 入顶点guid
     */
    private String dstGuid;

    /**
     * 顺序
     */
    private Long rank;

    /**
     * 边类型code
     */
    private String typeCode;

    /**
     * 边的key_encryption
     */
    private String keyEncryption;

    /**
     * 出顶点是否存在上游
     */
    private Boolean srcExistsUpstream;

    /**
     * 入顶点是否存在下游
     */
    private Boolean dstExistsDownstream;
}
