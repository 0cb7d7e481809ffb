/*
 * Stops tracing at a column id whose fourth dot-separated segment, in lower case, contains the
 * fourth segment of any configured prefix. The first matching prefix returns true, and an empty
 * set gives false.
 */
package com.rallavex.bigmeta.biz.manager.handler.impl;

import com.rallavex.bigmeta.biz.manager.handler.BreakTraceHandler;

import java.util.Locale;
import java.util.Set;

public class SchemaBreakTraceHandler implements BreakTraceHandler {

    private final Set<String> prefixSet;

    public SchemaBreakTraceHandler(Set<String> prefixSet) {
        this.prefixSet = prefixSet;
    }

    @Override
    public boolean canBreak(String columnId) {
        for (String prefix : prefixSet) {
            String[] tableArray = columnId.toLowerCase(Locale.ROOT).split("\\.");
            assert tableArray.length == 6;
            String[] prefixArray = prefix.toLowerCase(Locale.ROOT).split("\\.");
            assert prefixArray.length == 4;
            // Example: column a.b.c.ods_orders.e.f against prefix p.q.r.ods gives true.
            boolean canBreak = tableArray[3].contains(prefixArray[3]);
            if (canBreak) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
