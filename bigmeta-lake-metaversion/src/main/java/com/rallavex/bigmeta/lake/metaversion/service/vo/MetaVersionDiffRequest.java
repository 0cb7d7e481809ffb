/*
 * Holds the arguments for comparing two versions of one guid: source and target version ids plus a
 * flag for ignoring array element order. Each constructor checks every argument and throws
 * RuntimeException on the first bad one.
 */
package com.rallavex.bigmeta.lake.metaversion.service.vo;

import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.metalake.model.VersionId;

import java.util.Objects;

public class MetaVersionDiffRequest {

    private final Guid guid;

    private final VersionId source;

    private final VersionId target;

    private final Boolean ignoreArraySort;

    /**
     * Defaults ignoreArraySort to true, so array order is ignored unless a caller passes false.
     */
    public MetaVersionDiffRequest(Guid guid, VersionId source, VersionId target) {
        this(guid, source, target, Boolean.TRUE);
    }

    public MetaVersionDiffRequest(Guid guid, VersionId source, VersionId target, Boolean ignoreArraySort) {

        if (null == guid) {
            throw new RuntimeException("illegal guid");
        }

        if (null == source) {
            throw new RuntimeException("illegal source");
        }

        if (null == target) {
            throw new RuntimeException("illegal target");
        }

        if (null == ignoreArraySort) {
            throw new RuntimeException("illegal ignoreArraySort");
        }

        // Objects.equals is null-safe, so two version ids whose ids are both null are also
        // rejected as the same.
        if (Objects.equals(source.getId(), target.getId())) {
            throw new RuntimeException("versionId is same");
        }

        this.guid = guid;
        this.source = source;
        this.target = target;
        this.ignoreArraySort = ignoreArraySort;
    }

    public Guid getGuid() {
        return guid;
    }

    public VersionId getSource() {
        return source;
    }

    public VersionId getTarget() {
        return target;
    }

    public Boolean getIgnoreArraySort() {
        return ignoreArraySort;
    }
}
