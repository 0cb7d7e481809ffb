/*
 * Holds a positive version number that cannot change after construction; only a getter is
 * generated.
 */
package com.rallavex.bigmeta.metalake.model;

import lombok.Getter;

import java.io.Serializable;

/**
 * Description: version_id
 */
@Getter
public class VersionId implements Serializable {
    private static final long serialVersionUID = -2955316956044924672L;
    private final Long id;

    public VersionId(Long id) {
        // Rejects null and any value of zero or below, so 0 or -3 throws and 1 passes.
        if (null == id || id <= 0) {
            throw new RuntimeException("illegal id");
        }
        this.id = id;
    }
}
