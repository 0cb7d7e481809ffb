/*
 * Wraps a positive Long identifier that cannot change once built.
 */
package com.rallavex.bigmeta.base;

import java.io.Serializable;

public class Id implements Serializable {

    private static final long serialVersionUID = 8059193625732495964L;

    private final Long id;

    public Id(Long id) {
        // Null, zero and negative values all throw; new Id(0L) fails, new Id(1L) succeeds.
        if (null == id || id <= 0) throw new RuntimeException("illegal id");
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
