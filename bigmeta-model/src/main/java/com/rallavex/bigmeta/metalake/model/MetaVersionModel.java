package com.rallavex.bigmeta.metalake.model;

import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * Description: a version structure of a meta entity
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class MetaVersionModel implements Serializable {
    /**
     * The fixed serialVersionUID keeps instances serialized earlier readable. Changing it makes
     * those stored forms fail to deserialize.
     */
    private static final long serialVersionUID = -5088479367114981534L;
    private Id id;
    // meta entity id
    private Guid guid;
    // version number
    private VersionId version;
    // meta entity content
    private String content;
    // digest of the meta entity content
    private String contentDigest;
    // meta entity diff from previous version
    private MetaVersionDiffModel diff;
    // biz time

    private LocalDateTime bizTime;
    // meta entity content status
    private Integer status;
}
