/*
 * Holds one mutable trace success flag.
 */
package com.rallavex.bigmeta.parse.build.context;

import lombok.Getter;
import lombok.Setter;

/**
 * Description TraceContext
 *
 */
@Getter
@Setter
public class TraceContext {
    /**
     * trace success
     */
    private Boolean traceSuccess;

    /**
     * constructor
     */
    public TraceContext(Boolean traceSuccess) {
        // The flag is a boxed Boolean, so it may be null.
        this.traceSuccess = traceSuccess;
    }
}
