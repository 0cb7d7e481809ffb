/*
 * Returns a fresh random UUID string from Hutool's fast generator.
 */
package com.rallavex.bigmeta.common.trace;

import cn.hutool.core.lang.UUID;

public class TraceIdGenerator {
    
    public static String generate() {
        return UUID.fastUUID().toString();
    }
}
