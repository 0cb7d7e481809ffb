/*
 * Stops tracing at any column id that contains the configured table id, ignoring case; for
 * example, table x.orders matches column x.orders.amount.
 */
package com.rallavex.bigmeta.biz.manager.handler.impl;

import com.rallavex.bigmeta.biz.manager.handler.BreakTraceHandler;

import java.util.Locale;

public class TableBreakTraceHandler implements BreakTraceHandler {

    private String tableId;

    public TableBreakTraceHandler(String tableId) {
        this.tableId = tableId;
    }

    @Override
    public boolean canBreak(String columnId) {
        return columnId.toLowerCase(Locale.ROOT).contains(tableId.toLowerCase(Locale.ROOT));
    }
}
