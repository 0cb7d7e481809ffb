package com.rallavex.bigmeta.controller.web.source.request;

import com.rallavex.bigmeta.biz.model.task.eunm.OrderEnum;

import lombok.Data;

/**
 * A time partition column of the source table, its value format and the order to collect in.
 */
@Data
public class TimePartition {

    private String column;

    private String format;

    private OrderEnum order;
}
