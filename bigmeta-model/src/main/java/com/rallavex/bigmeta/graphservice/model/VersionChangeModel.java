/*
 * Serializable version-change record for one tenant's entity, pairing its guid, type code and
 * version with a metadata version diff.
 */
package com.rallavex.bigmeta.graphservice.model;

import com.rallavex.bigmeta.metalake.model.MetaVersionDiffModel;
import lombok.Data;

import java.io.Serializable;

@Data
public class VersionChangeModel implements Serializable {
    private static final long serialVersionUID = -1L;

    /**
     * 租户ID
     */
    private Long tenantId;

    /**
     * guid
     */
    private String guid;

    /**
     * typeCode
     */
    private String typeCode;

    /**
     * 版本
     */
    private Long version;

    /**
     * 元数据版本差异
     */
    private MetaVersionDiffModel metaVersionDiffModel;

}
